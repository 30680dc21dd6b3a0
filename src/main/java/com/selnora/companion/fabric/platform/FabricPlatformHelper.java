/*
 * Answers the shared platform queries for Fabric: the platform name is a fixed string, while mod
 * presence, development-environment detection and the config directory all come from the
 * FabricLoader singleton. Any behaviour not overridden here is inherited from
 * ClientPlatformHelper.
 */
package com.selnora.companion.fabric.platform;

import com.selnora.companion.platform.ClientPlatformHelper;
import com.selnora.companion.platform.services.IPlatformHelper;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Fabric implementation of {@link IPlatformHelper}.
 */
public class FabricPlatformHelper extends ClientPlatformHelper {

    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    @Override
    public Path getConfigDir() {
        // FabricLoader returns the game's shared config folder, not a folder set aside for this
        // mod.
        return FabricLoader.getInstance().getConfigDir();
    }
}
