// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public class WaterAnimal extends Mob {
    public WaterAnimal(EntityType<? extends WaterAnimal> type, UUID uuid) {
        super(type, uuid);
    }
}
