// Stand-in for Fabric's KeyBindingHelper (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyBindingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyBindingHelper() {}

    public static KeyMapping registerKeyBinding(KeyMapping mapping) {
        MAPPINGS.add(mapping);
        return mapping;
    }

    /** For the host: the mappings registered so far, in order. */
    public static List<KeyMapping> getRegistered() {
        return List.copyOf(MAPPINGS);
    }
}
