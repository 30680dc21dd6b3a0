// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class LivingEntity extends Entity {
    private float health = 20f;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offhand = ItemStack.EMPTY;

    public LivingEntity(EntityType<?> type, UUID uuid) {
        super(type, uuid);
    }

    public float getHealth() {
        return health;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }

    public void setItemInHand(boolean main, ItemStack stack) {
        if (main) {
            mainHand = stack;
        } else {
            offhand = stack;
        }
    }
}
