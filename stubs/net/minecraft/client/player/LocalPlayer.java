// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(GameProfile gameProfile) {
        super(gameProfile);
    }
}
