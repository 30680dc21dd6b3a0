// Stand-in for Forge's EventBus (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** One event type's listeners, higher priority first, equal priorities in registration order. */
public class EventBus<T> {
    private record Listener<T>(byte priority, Predicate<T> call) {}

    private final List<Listener<T>> listeners = new ArrayList<>();

    public void addListener(Consumer<T> listener) {
        add((byte) 0, event -> {
            listener.accept(event);
            return false;
        });
    }

    void add(byte priority, Predicate<T> call) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority() >= priority) i++;
        listeners.add(i, new Listener<>(priority, call));
    }

    /** Calls the listeners in order; true (and no later listener called) once one cancels. */
    public boolean post(T event) {
        for (Listener<T> l : List.copyOf(listeners)) {
            if (l.call().test(event)) return true;
        }
        return false;
    }
}
