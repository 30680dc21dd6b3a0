/*
 * Adds a custom pass to the client's late debug stage of the frame graph, which draws region
 * outlines, the current selection and block highlights in the world. The injected method runs at
 * the end of LevelRenderer.addLateDebugPass and registers a pass that reads and writes the main
 * target, plus the item-entity target when it exists. The drawing itself happens in a lambda that
 * the frame graph runs later. The three renderers share one PoseStack, the camera and the
 * renderer's buffer source, and their queued geometry is flushed together.
 */
package com.selnora.companion.forge.mixin;

import com.selnora.companion.Constants;
import com.selnora.companion.render.BlockHighlightRenderer;
import com.selnora.companion.render.RegionRenderer;
import com.selnora.companion.render.SelectionRenderer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.framegraph.FramePass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {

    @Shadow
    @Final
    private Minecraft minecraft;

    @Shadow
    @Final
    private RenderBuffers renderBuffers;

    @Shadow
    @Final
    private LevelTargetBundle targets;

    /**
     * Static, so it is shared by every instance. It lets only the first render exception be
     * logged, which keeps a failure that repeats every frame from flooding the log.
     */
    private static final AtomicBoolean cvc$errorLogged = new AtomicBoolean(false);

    @Inject(method = "addLateDebugPass", at = @At("TAIL"))
    private void cvc$addRegionPass(FrameGraphBuilder frameGraph,
                                   Vec3 cameraPos,
                                   GpuBufferSlice fogBuffer,
                                   CallbackInfo ci) {
        FramePass framePass = frameGraph.addPass("cvc_regions");
        // The handle returned for this pass is stored back into the target bundle, which places
        // this pass in the graph's ordering of passes that use the main target.
        this.targets.main = framePass.readsAndWrites(this.targets.main);
        if (this.targets.itemEntity != null) {
            this.targets.itemEntity = framePass.readsAndWrites(this.targets.itemEntity);
        }

        // Runs when the frame graph executes, not at registration, so the player and world checks
        // happen at draw time.
        framePass.executes(() -> {
            try {
                if (this.minecraft == null || this.minecraft.player == null || this.minecraft.level == null) {
                    return;
                }

                RenderSystem.setShaderFog(fogBuffer);

                PoseStack poseStack = new PoseStack();
                MultiBufferSource.BufferSource bufferSource = this.renderBuffers.bufferSource();
                Camera camera = this.minecraft.gameRenderer.getMainCamera();

                RegionRenderer.render(poseStack, camera, bufferSource);
                SelectionRenderer.render(poseStack, camera, bufferSource);
                BlockHighlightRenderer.render(poseStack, camera, bufferSource);
                // Flushes everything the three renderers queued, so it has to come after all three
                // calls.
                bufferSource.endBatch();
            } catch (Exception e) {
                if (cvc$errorLogged.compareAndSet(false, true)) {
                    Constants.LOG.error("[CVC] Exception in Forge region/selection render pass (further occurrences suppressed)", e);
                }
            }
        });
    }
}
