/*
 * Answers the loader-specific platform questions under NeoForge: its name, whether a mod id is in
 * the mod list, whether the game runs outside production, and the config directory. Everything
 * that reads client state is inherited from ClientPlatformHelper.
 */
package com.selnora.companion.neoforge.platform;

import com.selnora.companion.platform.ClientPlatformHelper;
import com.selnora.companion.platform.services.IPlatformHelper;

import java.nio.file.Path;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

/**
 * NeoForge implementation of {@link IPlatformHelper}.
 */
public class NeoForgePlatformHelper extends ClientPlatformHelper {

    @Override
    public String getPlatformName() {
        return "NeoForge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // This reads a static field, where the Forge helper calls a method.
        return !FMLEnvironment.production;
    }

    @Override
    public Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get();
    }
}
