// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_R = 82;
    public static final int KEY_LALT = 342;
    public static final int KEY_F8 = 297;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM
    }
}
