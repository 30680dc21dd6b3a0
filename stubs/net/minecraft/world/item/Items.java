// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("air");
    public static final Item WOODEN_HOE = new Item("wooden_hoe");

    private Items() {
    }
}
