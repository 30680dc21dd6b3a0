// Stand-in for Forge's ClientChatReceivedEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.client.event;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

/** A chat line; cancelled = not shown. Player chat is posted as {@link Player} on its own bus. */
public class ClientChatReceivedEvent {
    public static final CancellableEventBus<ClientChatReceivedEvent> BUS = new CancellableEventBus<>();

    private final Component message;
    private final UUID sender;

    public ClientChatReceivedEvent(Component message, UUID sender) {
        this.message = message;
        this.sender = sender;
    }

    public Component getMessage() {
        return message;
    }

    public UUID getSender() {
        return sender;
    }

    public static class Player extends ClientChatReceivedEvent {
        public static final CancellableEventBus<Player> BUS = new CancellableEventBus<>();

        public Player(Component message, UUID sender) {
            super(message, sender);
        }
    }
}
