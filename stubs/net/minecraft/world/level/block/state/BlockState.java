// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.level.block.state;

public record BlockState(String name, boolean isAir, boolean isSolidRender) {
    public static final BlockState AIR = new BlockState("air", true, false);
    public static final BlockState STONE = new BlockState("stone", false, true);
}
