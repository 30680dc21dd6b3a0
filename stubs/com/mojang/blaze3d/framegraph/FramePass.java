// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.ResourceHandle;

public class FramePass {
    Runnable task = () -> { };

    FramePass(String name) {
    }

    public <T> ResourceHandle<T> readsAndWrites(ResourceHandle<T> handle) {
        return new ResourceHandle<>(handle.name(), handle.version() + 1);
    }

    public void executes(Runnable task) {
        this.task = task;
    }
}
