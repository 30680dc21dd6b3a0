// Stand-in for Fabric's WorldRenderContext (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;

public record WorldRenderContext(PoseStack matrixStack, Camera camera) {
}
