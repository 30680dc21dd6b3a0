// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.resource.ResourceHandle;

public class LevelTargetBundle {
    public ResourceHandle<Object> main = new ResourceHandle<>("main", 0);
    public ResourceHandle<Object> itemEntity;
}
