// Stand-in for Fabric's VanillaHudElements (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.ResourceLocation;

public final class VanillaHudElements {
    public static final ResourceLocation HOTBAR = ResourceLocation.fromNamespaceAndPath("minecraft", "hotbar");

    private VanillaHudElements() {}
}
