// Stand-in for NeoForge's FMLClientSetupEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
