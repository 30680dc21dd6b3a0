// Stand-in for Forge's CancellableEventBus (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.eventbus.api.bus;

import java.util.function.Predicate;

/** A bus whose listeners may cancel: a predicate returning true cancels the event. */
public class CancellableEventBus<T> extends EventBus<T> {
    public void addListener(byte priority, Predicate<T> listener) {
        add(priority, listener);
    }
}
