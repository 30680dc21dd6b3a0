// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class LevelRenderer {
    private final Minecraft minecraft;
    private final RenderBuffers renderBuffers;
    private final LevelTargetBundle targets = new LevelTargetBundle();

    public LevelRenderer(Minecraft minecraft, RenderBuffers renderBuffers) {
        this.minecraft = minecraft;
        this.renderBuffers = renderBuffers;
    }

    /** Adds the late debug pass of the frame; mods hook the end of this method. */
    public void addLateDebugPass(FrameGraphBuilder frameGraph, Vec3 cameraPos, GpuBufferSlice fog) {
        frameGraph.addPass("late_debug").readsAndWrites(targets.main);
    }
}
