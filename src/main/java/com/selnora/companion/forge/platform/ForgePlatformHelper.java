/*
 * Answers the loader-specific platform questions under Forge: its name, whether a mod id is in the
 * mod list, whether the game runs outside production, and the config directory. Everything that
 * reads client state is inherited from ClientPlatformHelper.
 */
package com.selnora.companion.forge.platform;

import com.selnora.companion.platform.ClientPlatformHelper;
import com.selnora.companion.platform.services.IPlatformHelper;

import java.nio.file.Path;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Forge implementation of {@link IPlatformHelper}.
 */
public class ForgePlatformHelper extends ClientPlatformHelper {

    @Override
    public String getPlatformName() {
        return "Forge";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        // Development is defined as not production.
        return !FMLLoader.isProduction();
    }

    @Override
    public Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get();
    }
}
