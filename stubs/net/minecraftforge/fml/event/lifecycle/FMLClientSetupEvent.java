// Stand-in for Forge's FMLClientSetupEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.bus.EventBus;

public class FMLClientSetupEvent {
    public static final EventBus<FMLClientSetupEvent> BUS = new EventBus<>();
}
