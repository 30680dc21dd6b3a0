// Stand-in for Forge's RegisterKeyMappingsEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class RegisterKeyMappingsEvent {
    public static final EventBus<RegisterKeyMappingsEvent> BUS = new EventBus<>();

    private final List<KeyMapping> mappings = new ArrayList<>();

    public void register(KeyMapping mapping) {
        mappings.add(mapping);
    }

    /** For the host: the mappings registered on this event, in order. */
    public List<KeyMapping> getKeyMappings() {
        return List.copyOf(mappings);
    }
}
