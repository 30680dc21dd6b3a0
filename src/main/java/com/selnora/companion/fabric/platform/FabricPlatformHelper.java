package com.selnora.companion.fabric.platform;

import com.selnora.companion.client.PlayerNameHelper;
import com.selnora.companion.platform.services.IPlatformHelper;
import com.selnora.companion.util.ClientCommandSender;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

/**
 * Fabric implementation of {@link IPlatformHelper}.
 */
public class FabricPlatformHelper implements IPlatformHelper {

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
        return FabricLoader.getInstance().getConfigDir();
    }

    @Override
    public boolean sendChatCommand(String command) {
        // Uses the same tracked sender as the keybinding path, so commands from both routes are
        // handled alike.
        return ClientCommandSender.sendTrackedCommand(class_310.method_1551(), command);
    }

    @Override
    public List<String> getOnlinePlayerNames() {
        return PlayerNameHelper.getOnlinePlayerNames(class_310.method_1551());
    }

    @Override
    public String getLocalPlayerName() {
        class_310 client = class_310.method_1551();
        // Every link in the chain may be null, and a missing one yields null instead of an
        // exception.
        if (client != null && client.field_1724 != null && client.field_1724.method_7334() != null) {
            return client.field_1724.method_7334().getName();
        }
        return null;
    }

    @Override
    public boolean isConnectedToServer() {
        class_310 client = class_310.method_1551();
        // A connection alone is not enough; a true method_1496 also counts as not connected.
        return client != null && client.method_1562() != null && !client.method_1496();
    }

    @Override
    public float getPlayerHealth() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            // With no player the result is 0f, indistinguishable from a real health of zero.
            return client.field_1724.method_6032();
        }
        return 0f;
    }

    @Override
    public double getPlayerX() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            // The 0.0 fallback with no player cannot be told apart from standing at coordinate
            // zero.
            return client.field_1724.method_23317();
        }
        return 0.0;
    }

    @Override
    public double getPlayerY() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            return client.field_1724.method_23318();
        }
        return 0.0;
    }

    @Override
    public double getPlayerZ() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null) {
            return client.field_1724.method_23321();
        }
        return 0.0;
    }
}
