// Stand-in for Minecraft's Font (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import org.joml.Matrix4f;

/** Every glyph is 6 wide; a section sign and the code after it take no room. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;
    private final List<GuiGraphics.DrawnText> drawn = new ArrayList<>();

    public enum DisplayMode { SEE_THROUGH }

    public Font() {
    }

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
            } else {
                w += CHAR_WIDTH;
            }
        }
        return w;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
            } else if ((w += CHAR_WIDTH) > maxWidth) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    /** World text: recorded at its local offsets; alpha 0 draws nothing. */
    public void drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        if ((color >>> 24) != 0 && !text.isEmpty()) {
            drawn.add(new GuiGraphics.DrawnText(text, Math.round(x), Math.round(y), color));
        }
    }

    /** Text drawn into the world so far (the host may clear it per frame). */
    public List<GuiGraphics.DrawnText> drawn() {
        return drawn;
    }
}
