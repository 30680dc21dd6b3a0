// Stand-in for NeoForge's ClientChatReceivedEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.neoforged.neoforge.client.event;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** A received chat line; cancelled = not shown. System lines are posted as {@link System}, player chat as {@link Player}. */
public class ClientChatReceivedEvent extends Event implements ICancellableEvent {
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

    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;

        /** The sender of a system line is the nil UUID. */
        public System(Component message, boolean overlay) {
            super(message, new UUID(0L, 0L));
            this.overlay = overlay;
        }

        public boolean isOverlay() {
            return overlay;
        }
    }

    public static class Player extends ClientChatReceivedEvent {
        public Player(Component message, UUID sender) {
            super(message, sender);
        }
    }
}
