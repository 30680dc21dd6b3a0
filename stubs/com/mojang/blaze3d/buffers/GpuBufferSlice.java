// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.buffers;

public record GpuBufferSlice(String buffer, int offset, int length) {
}
