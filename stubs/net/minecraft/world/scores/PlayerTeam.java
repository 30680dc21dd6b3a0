// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.scores;

public record PlayerTeam(String getName) {
}
