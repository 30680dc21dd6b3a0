// Stand-in for Minecraft's GuiGraphics (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Records the text it is asked to draw, in order. As in the real host since 1.21.6, text whose
 * colour has alpha 0 is dropped; so is text wholly outside the current scissor. Fills draw nothing
 * observable here.
 */
public class GuiGraphics {
    public record DrawnText(String text, int x, int y, int color) {}

    private final List<DrawnText> drawn = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics() {
    }

    /** Every line drawn so far. */
    public List<DrawnText> drawn() {
        return drawn;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        int w = font.width(text);
        if ((color >>> 24) != 0 && !text.isEmpty() && inScissor(x, y, x + w, y + font.lineHeight)) {
            drawn.add(new DrawnText(text, x, y, color));
        }
        return x + w;
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Tooltip lines ("\n" splits them) beside the mouse, outside any scissor. */
    public void renderTooltip(String text, int mouseX, int mouseY) {
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            drawn.add(new DrawnText(lines[i], mouseX + 12, mouseY - 12 + i * 10, 0xFFFFFFFF));
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] top = scissors.peek();
        scissors.push(top == null ? new int[] {x1, y1, x2, y2}
                : new int[] {Math.max(x1, top[0]), Math.max(y1, top[1]), Math.min(x2, top[2]), Math.min(y2, top[3])});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        return inScissor(x, y, x + 1, y + 1);
    }

    private boolean inScissor(int x1, int y1, int x2, int y2) {
        int[] s = scissors.peek();
        return s == null || (x1 < s[2] && x2 > s[0] && y1 < s[3] && y2 > s[1]);
    }
}
