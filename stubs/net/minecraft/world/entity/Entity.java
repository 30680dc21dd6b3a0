// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Stores only a type, a UUID and a position that starts at Vec3.ZERO; blockPosition floors that
 * position through BlockPos.containing.
 */
public class Entity {
    private final EntityType<?> type;
    private final UUID uuid;
    private Vec3 position = Vec3.ZERO;

    public Entity(EntityType<?> type, UUID uuid) {
        this.type = type;
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }
}
