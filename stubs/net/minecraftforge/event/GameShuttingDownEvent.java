// Stand-in for Forge's GameShuttingDownEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public class GameShuttingDownEvent {
    public static final EventBus<GameShuttingDownEvent> BUS = new EventBus<>();
}
