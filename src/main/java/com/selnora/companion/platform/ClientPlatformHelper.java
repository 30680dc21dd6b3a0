/*
 * Answers the client-side IPlatformHelper queries by reading Minecraft.getInstance() afresh on
 * each call, so no state is kept between calls. Command sending and the player-name list go to
 * ClientCommandSender and PlayerNameHelper. The other members read the local player directly and
 * fall back to null, 0f or 0.0 when there is no client or no player yet, such as before joining a
 * world.
 */
package com.selnora.companion.platform;

import com.selnora.companion.client.PlayerNameHelper;
import com.selnora.companion.platform.services.IPlatformHelper;
import com.selnora.companion.util.ClientCommandSender;

import java.util.List;

import net.minecraft.client.Minecraft;

/**
 * The {@link IPlatformHelper} members that read the client the same way under every loader.
 */
public abstract class ClientPlatformHelper implements IPlatformHelper {

    @Override
    public boolean sendChatCommand(String command) {
        return ClientCommandSender.sendTrackedCommand(Minecraft.getInstance(), command);
    }

    @Override
    public List<String> getOnlinePlayerNames() {
        return PlayerNameHelper.getOnlinePlayerNames(Minecraft.getInstance());
    }

    @Override
    public String getLocalPlayerName() {
        Minecraft client = Minecraft.getInstance();
        // Each link is checked in turn, because the player is null outside a world and the profile
        // is also checked before its name is read.
        if (client != null && client.player != null && client.player.getGameProfile() != null) {
            return client.player.getGameProfile().getName();
        }
        return null;
    }

    @Override
    public boolean isConnectedToServer() {
        Minecraft client = Minecraft.getInstance();
        // A connection alone is not enough; a true isLocalServer also counts as not connected.
        return client != null && client.getConnection() != null && !client.isLocalServer();
    }

    @Override
    public float getPlayerHealth() {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.player != null) {
            return client.player.getHealth();
        }
        // 0f is returned both when there is no player and for a player whose health is 0, so the
        // value alone does not tell them apart.
        return 0f;
    }

    @Override
    public double getPlayerX() {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.player != null) {
            return client.player.getX();
        }
        // With no player the coordinates fall back to the origin, so a 0.0 result does not by
        // itself show that a player is present.
        return 0.0;
    }

    @Override
    public double getPlayerY() {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.player != null) {
            return client.player.getY();
        }
        return 0.0;
    }

    @Override
    public double getPlayerZ() {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.player != null) {
            return client.player.getZ();
        }
        return 0.0;
    }
}
