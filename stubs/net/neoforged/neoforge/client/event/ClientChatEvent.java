// Stand-in for NeoForge's ClientChatEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** The player sends what was typed in chat (commands with their '/'); cancelled = not sent. */
public class ClientChatEvent extends Event implements ICancellableEvent {
    private final String message;

    public ClientChatEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
