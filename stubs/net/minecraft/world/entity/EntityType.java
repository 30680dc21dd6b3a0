// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public record EntityType<T extends Entity>(String id, MobCategory category) {
    public Component getDescription() {
        return Component.literal(id.replace('_', ' '));
    }

    public MobCategory getCategory() {
        return category;
    }
}
