// Stand-in for NeoForge's RegisterGuiLayersEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

/** Keeps the registered layers in drawing order; vanilla layers are the host's and are not listed. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private record Entry(ResourceLocation id, GuiLayer layer) {}

    private final List<Entry> layers = new ArrayList<>();

    public void registerAbove(ResourceLocation other, ResourceLocation id, GuiLayer layer) {
        int i = 0;
        while (i < layers.size() && !layers.get(i).id().equals(other)) i++;
        layers.add(i < layers.size() ? i + 1 : i, new Entry(id, layer));
    }

    /** For the host: draws every registered layer, in order, once per frame. */
    public void renderAll(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Entry e : layers) e.layer().render(graphics, deltaTracker);
    }
}
