// Stand-in for Fabric's HudElementRegistry (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Keeps the attached elements in drawing order; vanilla elements are the host's and are not listed. */
public final class HudElementRegistry {
    private record Entry(ResourceLocation id, HudElement element) {}

    private static final List<Entry> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {}

    public static void attachElementAfter(ResourceLocation after, ResourceLocation id, HudElement element) {
        int i = 0;
        while (i < ELEMENTS.size() && !ELEMENTS.get(i).id().equals(after)) i++;
        ELEMENTS.add(i < ELEMENTS.size() ? i + 1 : i, new Entry(id, element));
    }

    /** For the host: draws every attached element, in order, once per frame. */
    public static void renderAll(GuiGraphics graphics, DeltaTracker tickCounter) {
        for (Entry e : ELEMENTS) e.element().render(graphics, tickCounter);
    }
}
