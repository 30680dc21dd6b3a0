// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft;

import java.util.UUID;

public final class Util {
    public static final UUID NIL_UUID = new UUID(0L, 0L);

    private Util() {
    }
}
