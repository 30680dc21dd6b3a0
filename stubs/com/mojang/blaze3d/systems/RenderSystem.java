// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

public final class RenderSystem {
    private static GpuBufferSlice shaderFog;

    private RenderSystem() {
    }

    public static void setShaderFog(GpuBufferSlice fog) {
        shaderFog = fog;
    }
}
