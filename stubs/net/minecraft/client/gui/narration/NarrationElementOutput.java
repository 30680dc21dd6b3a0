// Stand-in for Minecraft's NarrationElementOutput (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.gui.narration;

/** Narration is not modelled; widgets only name this type in their narration hook. */
public interface NarrationElementOutput {
}
