// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.framegraph;

import java.util.ArrayList;
import java.util.List;

/** Collects the frame's passes and runs them in the order they were added. */
public class FrameGraphBuilder {
    private final List<FramePass> passes = new ArrayList<>();

    public FramePass addPass(String name) {
        FramePass pass = new FramePass(name);
        passes.add(pass);
        return pass;
    }

    public void execute() {
        for (FramePass pass : passes) {
            pass.task.run();
        }
    }
}
