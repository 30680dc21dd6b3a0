// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
