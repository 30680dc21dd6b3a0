/*
 * Draws a one- or two-line text box above the hotbar describing the current selection. It shows
 * only when the mod is initialized, selection and dimension display are both enabled, at least one
 * corner is set, and the player holds a wooden hoe in either hand. With both corners set it shows
 * the inclusive X×Y×Z size, plus a warning line when X or Z exceeds the configured limit; with one
 * corner it shows that corner's coordinates.
 */
package com.selnora.companion.render;

import com.selnora.companion.CommonClass;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.data.SelectionManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Items;

/**
 * Selection size HUD for Selnora Companion.
 * Shows the selection dimensions as a centered overlay above the hotbar.
 */
public final class SelectionHudRenderer {
    /**
     * Inner padding between the background edge and the text, counted on both sides in the width
     * and height.
     */
    private static final int PAD = 4;

    private SelectionHudRenderer() {}

    public static void render(GuiGraphics graphics, float tickDelta) {
        if (!CommonClass.isInitialized()) {
            return;
        }
        CVCConfig config = CommonClass.getConfig();
        if (!config.isSelectionEnabled()) {
            return;
        }
        if (!config.isShowSelectionDimensions()) {
            return;
        }

        SelectionManager selectionManager = CommonClass.getSelectionManager();
        if (selectionManager == null) {
            return;
        }

        int[] pos1 = selectionManager.getFirstPosition();
        int[] pos2 = selectionManager.getSecondPosition();
        if (pos1 == null && pos2 == null) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }

        // Only show if holding a wooden hoe
        if (!mc.player.getMainHandItem().is(Items.WOODEN_HOE)
                && !mc.player.getOffhandItem().is(Items.WOODEN_HOE)) {
            return;
        }

        Font font = mc.font;
        String sizeText = null;
        String warningText = null;

        if (pos1 != null && pos2 != null) {
            // Sizes include both corner blocks, so corners at x=10 and x=12 give 3; abs makes
            // corner order irrelevant.
            int sizeX = Math.abs(pos2[0] - pos1[0]) + 1;
            int sizeY = Math.abs(pos2[1] - pos1[1]) + 1;
            int sizeZ = Math.abs(pos2[2] - pos1[2]) + 1;

            // Only the horizontal spans are compared with the limit; height is never checked.
            boolean overLimit = sizeX > config.getSelectionSizeLimit() || sizeZ > config.getSelectionSizeLimit();
            sizeText = String.format("§dSelection§7: §f%dx%dx%d", sizeX, sizeY, sizeZ);

            if (overLimit) {
                warningText = String.format("§c⚠ Over %d limit!", config.getSelectionSizeLimit());
            }
        } else if (pos1 != null) {
            sizeText = String.format("§dPos1§7: §f%d, %d, %d", pos1[0], pos1[1], pos1[2]);
        } else {
            sizeText = String.format("§dPos2§7: §f%d, %d, %d", pos2[0], pos2[1], pos2[2]);
        }

        // Calculate dimensions
        int lineH = font.lineHeight;
        // The box height is padding on both sides plus line heights plus a 2px gap per extra line.
        int lines = warningText != null ? 2 : 1;

        int w = font.width(sizeText);
        if (warningText != null) {
            w = Math.max(w, font.width(warningText));
        }
        w += PAD * 2;
        // Total height: padding + (lines * lineH) + gap between lines
        int h = PAD * 2 + (lines * lineH) + ((lines - 1) * 2); // 2px gap between lines

        // Position: centered horizontally, above the hotbar
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int x = (screenWidth - w) / 2;
        // Bottom of the box sits 55 scaled pixels above the screen bottom; e.g. height 240 with
        // one 9px line gives h=17 and y=168.
        int y = screenHeight - 55 - h;

        // Background
        int bg = 0x66000000;
        graphics.fill(x, y, x + w, y + h, bg);

        // Draw text with shadow
        int textX = x + PAD;
        int textY = y + PAD;

        graphics.drawString(font, sizeText, textX, textY, 0xFFFFFFFF, true);
        if (warningText != null) {
            // Offset by one line height plus the same 2px gap counted in h.
            graphics.drawString(font, warningText, textX, textY + lineH + 2, 0xFFFF5555, true);
        }
    }
}
