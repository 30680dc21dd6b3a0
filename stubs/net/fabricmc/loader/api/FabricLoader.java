// Stand-in for Fabric's FabricLoader (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.Minecraft;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static final Set<String> MODS = Set.of("fabricloader", "selnora_companion");

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return MODS.contains(id);
    }

    /** The host runs as a production client. */
    public boolean isDevelopmentEnvironment() {
        return false;
    }

    public Path getConfigDir() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config");
    }
}
