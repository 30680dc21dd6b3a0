// Stand-in for NeoForge's GuiLayer (the host can't be had here): plain replacement, only what this mod calls.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

public interface GuiLayer {
    void render(GuiGraphics graphics, DeltaTracker deltaTracker);
}
