// Stand-in for Minecraft's StringWidget (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A label centred in its box, cut with "..." when too wide. Never takes clicks or focus. */
public class StringWidget extends AbstractWidget {
    private final Font font;

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
        this.active = false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        String text = getMessage().getString();
        if (font.width(text) > width) {
            text = font.plainSubstrByWidth(text, width - font.width("...")) + "...";
        }
        int x = getX() + (width - font.width(text)) / 2;
        graphics.drawString(font, text, x, getY() + (height - font.lineHeight + 1) / 2, 0xFFFFFFFF);
    }
}
