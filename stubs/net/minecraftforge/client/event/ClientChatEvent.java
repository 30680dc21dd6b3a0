// Stand-in for Forge's ClientChatEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

/** The player sends what was typed in chat (commands with their '/'); cancelled = not sent. */
public class ClientChatEvent {
    public static final CancellableEventBus<ClientChatEvent> BUS = new CancellableEventBus<>();

    private final String message;

    public ClientChatEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
