// Stand-in for Minecraft's Checkbox (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A 17-pixel box and its label; a press toggles it and tells the listener. */
public class Checkbox extends AbstractButton {
    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean selected);
    }

    private static final int BOX = 17;

    private final Font font;
    private final OnValueChange listener;
    private boolean selected;

    private Checkbox(int x, int y, Component message, Font font, boolean selected, OnValueChange listener) {
        super(x, y, BOX + 4 + font.width(message), BOX, message);
        this.font = font;
        this.selected = selected;
        this.listener = listener;
    }

    public static Builder builder(Component message, Font font) {
        return new Builder(message, font);
    }

    public boolean selected() {
        return selected;
    }

    @Override
    public void onPress() {
        selected = !selected;
        if (listener != null) {
            listener.onValueChange(this, selected);
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // Only the label is drawn, with no box or tick, so the selected state never shows on
        // screen, unlike the real Checkbox, which draws its box sprite.
        graphics.drawString(font, getMessage(), getX() + BOX + 4, getY() + (BOX - 8) / 2, 0xFFE0E0E0);
    }

    public static class Builder {
        private final Component message;
        private final Font font;
        private int x;
        private int y;
        private boolean selected;
        private OnValueChange listener;

        Builder(Component message, Font font) {
            this.message = message;
            this.font = font;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange listener) {
            this.listener = listener;
            return this;
        }

        public Checkbox build() {
            return new Checkbox(x, y, message, font, selected, listener);
        }
    }
}
