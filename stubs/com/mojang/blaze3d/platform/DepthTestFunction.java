// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.platform;

public enum DepthTestFunction {
    NO_DEPTH_TEST, LEQUAL_DEPTH_TEST
}
