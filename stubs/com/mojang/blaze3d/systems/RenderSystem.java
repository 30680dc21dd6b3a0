// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

public final class RenderSystem {
    private RenderSystem() {
    }

    /** Nothing here draws, so the fog the shaders would read is not kept. */
    public static void setShaderFog(GpuBufferSlice fog) {
    }
}
