// Stand-in for Fabric's HudElement (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

public interface HudElement {
    void render(GuiGraphics context, DeltaTracker tickCounter);
}
