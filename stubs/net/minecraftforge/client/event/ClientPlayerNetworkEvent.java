// Stand-in for Forge's ClientPlayerNetworkEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public final class ClientPlayerNetworkEvent {
    private ClientPlayerNetworkEvent() {}

    /** Posted when the player leaves the server. */
    public static class LoggingOut {
        public static final EventBus<LoggingOut> BUS = new EventBus<>();
    }
}
