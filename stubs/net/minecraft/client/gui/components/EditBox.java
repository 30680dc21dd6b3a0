// Stand-in for Minecraft's EditBox (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * One line of text with a cursor. Typing and editing keys work only while focused (and, for
 * changes, editable). Every edit the filter accepts goes to the responder, and so does setValue.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int displayPos;
    private boolean editable = true;
    private Predicate<String> filter = s -> true;
    private Consumer<String> responder;
    private Component hint;
    private String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursor = value.length();
            changed();
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursor = Math.min(cursor, maxLength);
            changed();
        }
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Grey text shown after the value while the cursor is at its end; null for none. */
    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private void insert(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String add = text.length() > room ? text.substring(0, room) : text;
        String next = value.substring(0, cursor) + add + value.substring(cursor);
        if (filter.test(next)) {
            value = next;
            cursor += add.length();
            changed();
        }
    }

    private void delete(int direction) {
        int to = Math.max(0, Math.min(value.length(), cursor + direction));
        int from = Math.min(cursor, to);
        int end = Math.max(cursor, to);
        if (from == end) {
            return;
        }
        String next = value.substring(0, from) + value.substring(end);
        if (filter.test(next)) {
            value = next;
            cursor = from;
            changed();
        }
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!visible || !isFocused() || !editable) {
            return false;
        }
        if (c < ' ' || c == 127 || c == '§') {
            return false;
        }
        insert(String.valueOf(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) {
            return false;
        }
        // Modifiers are ignored, so there is no text selection, clipboard (Ctrl+A/C/V/X) or
        // word-wise movement, unlike the real EditBox, which handles all of these.
        switch (keyCode) {
            case 259 -> { if (editable) delete(-1); }
            case 261 -> { if (editable) delete(1); }
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Puts the cursor at the clicked character of the text as last shown. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        String shown = value.substring(Math.min(displayPos, value.length()));
        cursor = displayPos + font.plainSubstrByWidth(shown, (int) mouseX - (getX() + 4)).length();
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        int inner = width - 8;
        displayPos = Math.min(displayPos, cursor);
        while (font.width(value.substring(displayPos, cursor)) > inner) {
            displayPos++;
        }
        String shown = font.plainSubstrByWidth(value.substring(displayPos), inner);
        int textX = getX() + 4;
        int textY = getY() + (height - 8) / 2;
        // Only the text is drawn, with no border, background, blinking cursor or selection
        // highlight, unlike the real EditBox.
        int end = graphics.drawString(font, shown, textX, textY, editable ? 0xFFE0E0E0 : 0xFF707070);
        if (hint != null && shown.isEmpty() && !isFocused()) {
            graphics.drawString(font, hint, textX, textY, 0xFF808080);
        }
        if (suggestion != null && cursor == value.length()) {
            graphics.drawString(font, suggestion, end, textY, 0xFF808080);
        }
    }
}
