// Stand-in for NeoForge's ClientPlayerNetworkEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** Posted when the player leaves the server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
