// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.resource;

/** A frame-graph resource; each write gives a new version that later passes depend on. */
public record ResourceHandle<T>(String name, int version) {
}
