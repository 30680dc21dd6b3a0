// Stand-in for Forge's FMLJavaModLoadingContext (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.fml.javafmlmod;

/** Handed to the @Mod constructor; this mod reads nothing from it. */
public final class FMLJavaModLoadingContext {
}
