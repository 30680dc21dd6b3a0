// Stand-in for Forge's SystemMessageReceivedEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.bus.CancellableEventBus;

/** A system line from the server; cancelled = not shown. */
public class SystemMessageReceivedEvent {
    public static final CancellableEventBus<SystemMessageReceivedEvent> BUS = new CancellableEventBus<>();

    private final Component message;
    private final boolean overlay;

    public SystemMessageReceivedEvent(Component message, boolean overlay) {
        this.message = message;
        this.overlay = overlay;
    }

    public Component getMessage() {
        return message;
    }

    public boolean isOverlay() {
        return overlay;
    }
}
