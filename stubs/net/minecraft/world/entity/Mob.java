// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, UUID uuid) {
        super(type, uuid);
    }
}
