// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class Animal extends Mob {
    public Animal(EntityType<? extends Animal> type, UUID uuid) {
        super(type, uuid);
    }
}
