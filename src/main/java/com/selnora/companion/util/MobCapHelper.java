package com.selnora.companion.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Helper for counting/tracking nearby mobs and their spawn caps.
 * Remembers the last known positions of mobs seen in the client's render list so counts
 * include mobs that have since moved outside normal render distance.
 */
public class MobCapHelper {

    /** Mob spawn caps */
    public static final int HOSTILE_CAP = 166;
    public static final int PASSIVE_CAP = 200;

    /** Bounds for mob counting radius */
    public static final int MIN_RADIUS = 100;
    /**
     * These bounds are not enforced by countNearbyMobs, which uses whatever radius it is given.
     */
    public static final int MAX_RADIUS = 200;

    /** Default radius */
    public static final int DEFAULT_RADIUS = 100;

    /** Cache of last known mob positions. Key = mob UUID */
    private static final Map<UUID, CachedMob> mobCache = new ConcurrentHashMap<>();

    /** Track the dimension where mobs are cached to detect dimension changes */
    private static String cachedDimension = null;

    /** A cached mob with its position and type info */
    private static class CachedMob {
        final String name;
        final Vec3 position;
        final boolean isHostile;
        final boolean isPassive;

        CachedMob(String name, Vec3 position, boolean isHostile, boolean isPassive) {
            this.name = name;
            this.position = position;
            this.isHostile = isHostile;
            this.isPassive = isPassive;
        }
    }

    /**
     * Represents a count of a specific mob type.
     */
    public static class MobTypeCount {
        public final String name;
        public final int count;

        public MobTypeCount(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    /**
     * Result of mob counting.
     */
    public static class MobCounts {
        public final int hostile;   // Total hostile (live + cached)
        public final int passive;   // Total passive (live + cached)
        public final int hostileLive;   // Live hostile mobs only
        public final int passiveLive;   // Live passive mobs only
        public final int hostileCached; // Cached/out-of-render hostile mobs
        public final int passiveCached; // Cached/out-of-render passive mobs
        /** Breakdown of hostile mobs by type (name -> count), sorted by count descending */
        public final List<MobTypeCount> hostileBreakdown;
        /** Breakdown of passive mobs by type (name -> count), sorted by count descending */
        public final List<MobTypeCount> passiveBreakdown;

        public MobCounts(int hostile, int passive, int hostileLive, int passiveLive,
                        int hostileCached, int passiveCached,
                        List<MobTypeCount> hostileBreakdown, List<MobTypeCount> passiveBreakdown) {
            this.hostile = hostile;
            this.passive = passive;
            this.hostileLive = hostileLive;
            this.passiveLive = passiveLive;
            this.hostileCached = hostileCached;
            this.passiveCached = passiveCached;
            this.hostileBreakdown = hostileBreakdown;
            this.passiveBreakdown = passiveBreakdown;
        }

        public boolean isHostileAtCap() {
            return hostile >= HOSTILE_CAP;
        }

        public boolean isPassiveAtCap() {
            return passive >= PASSIVE_CAP;
        }

        /**
         * 83 hostile gives 0.5, and counts above the cap give values over 1.0.
         */
        public float getHostileFraction() {
            return (float) hostile / HOSTILE_CAP;
        }

        public float getPassiveFraction() {
            return (float) passive / PASSIVE_CAP;
        }
    }

    /**
     * Count mobs within a radius of the player, including cached/remembered mobs.
     * Mobs are cached from the client's render list each time this is called.
     * Cache is cleared when dimension changes.
     *
     * @param radius The radius in blocks to count mobs within
     * @return MobCounts with hostile/passive breakdown (total, live, and cached separately)
     */
    public static MobCounts countNearbyMobs(int radius) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            // Returns mutable empty lists, so callers never see null breakdowns.
            return new MobCounts(0, 0, 0, 0, 0, 0, new ArrayList<>(), new ArrayList<>());
        }

        // Check for dimension change - clear cache if dimension changed
        String currentDimension = mc.level.dimension().location().toString();
        // The first call always clears, because cachedDimension starts as null.
        if (!currentDimension.equals(cachedDimension)) {
            mobCache.clear();
            cachedDimension = currentDimension;
        }

        Vec3 playerPos = mc.player.position();
        // The cast to double keeps the square out of int arithmetic. A radius of 200 gives 40000.
        double radiusSq = (double) radius * radius;

        Map<String, Integer> hostileCounts = new HashMap<>();
        Map<String, Integer> passiveCounts = new HashMap<>();
        int hostileLive = 0;
        int passiveLive = 0;
        int hostileCached = 0;
        int passiveCached = 0;

        // Track UUIDs we've seen from live mobs
        Set<UUID> seenLive = new HashSet<>();

        // First pass: count live mobs and update cache
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (entity instanceof Player) continue;

            UUID uuid = entity.getUUID();
            String mobName = getMobDisplayName(entity);
            boolean hostile = isHostile(entity);
            boolean passive = isPassive(entity);

            // Entities that are neither hostile nor passive are neither cached nor counted.
            if (!hostile && !passive) continue;

            // Update cache with current position
            mobCache.put(uuid, new CachedMob(mobName, entity.position(), hostile, passive));
            seenLive.add(uuid);

            double distSq = entity.position().distanceToSqr(playerPos);
            if (distSq > radiusSq) continue;

            // An entity classed as both hostile and passive is counted as hostile only.
            if (hostile) {
                hostileLive++;
                hostileCounts.put(mobName, hostileCounts.getOrDefault(mobName, 0) + 1);
            } else {
                passiveLive++;
                passiveCounts.put(mobName, passiveCounts.getOrDefault(mobName, 0) + 1);
            }
        }

        // Cached mobs within render range that were not seen live are gone (died or despawned),
        // so drop them; cached mobs farther away are kept.
        double renderDistanceSq = 64.0 * 64.0;
        mobCache.entrySet().removeIf(entry -> {
            // Live mobs stay cached, so the second pass must still skip them to avoid counting
            // them twice.
            if (seenLive.contains(entry.getKey())) return false; // Always keep actively seen mobs
            double distSq = entry.getValue().position.distanceToSqr(playerPos);
            return distSq <= renderDistanceSq;
        });

        // Second pass: count cached mobs to fill in the gaps
        for (Map.Entry<UUID, CachedMob> entry : mobCache.entrySet()) {
            UUID uuid = entry.getKey();
            CachedMob cached = entry.getValue();

            // Only count cached mobs that haven't been seen live
            if (seenLive.contains(uuid)) continue;

            double distSq = cached.position.distanceToSqr(playerPos);
            if (distSq <= radiusSq) {
                // A cached mob is counted against its category from when it was last seen live.
                if (cached.isHostile) {
                    hostileCached++;
                    hostileCounts.put(cached.name, hostileCounts.getOrDefault(cached.name, 0) + 1);
                } else if (cached.isPassive) {
                    passiveCached++;
                    passiveCounts.put(cached.name, passiveCounts.getOrDefault(cached.name, 0) + 1);
                }
            }
        }

        // Convert to sorted lists
        List<MobTypeCount> hostileBreakdown = mapToSortedList(hostileCounts);
        List<MobTypeCount> passiveBreakdown = mapToSortedList(passiveCounts);

        // Total = live + cached
        int totalHostile = hostileLive + hostileCached;
        int totalPassive = passiveLive + passiveCached;

        return new MobCounts(totalHostile, totalPassive, hostileLive, passiveLive,
                           hostileCached, passiveCached, hostileBreakdown, passiveBreakdown);
    }

    /**
     * Clear the mob position cache.
     */
    public static void clearCache() {
        mobCache.clear();
    }

    /**
     * Get the size of the mob cache.
     */
    public static int getCacheSize() {
        return mobCache.size();
    }

    /**
     * Get a display name for a mob entity.
     */
    private static String getMobDisplayName(Entity entity) {
        // This is the translated type description, so names follow the client language. Mobs
        // sharing a name merge into one breakdown entry.
        String name = entity.getType().getDescription().getString();
        // Capitalize first letter
        if (!name.isEmpty() && Character.isLowerCase(name.charAt(0))) {
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        }
        return name;
    }

    private static List<MobTypeCount> mapToSortedList(Map<String, Integer> counts) {
        List<MobTypeCount> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            list.add(new MobTypeCount(entry.getKey(), entry.getValue()));
        }
        // Sort by count descending, then by name
        list.sort(Comparator.comparingInt((MobTypeCount m) -> -m.count)
                           .thenComparing(m -> m.name));
        return list;
    }

    /**
     * Check if an entity is a hostile mob using vanilla entity categories.
     */
    private static boolean isHostile(Entity entity) {
        // Anything implementing the Enemy interface is hostile
        if (entity instanceof Enemy) {
            return true;
        }

        // Also catch mobs marked as MONSTER category
        if (entity instanceof Mob mob) {
            MobCategory category = mob.getType().getCategory();
            return category == MobCategory.MONSTER;
        }

        return false;
    }

    /**
     * Check if an entity is a passive mob using vanilla entity categories.
     */
    private static boolean isPassive(Entity entity) {
        // Animals
        if (entity instanceof Animal) {
            return true;
        }

        // Water animals
        if (entity instanceof WaterAnimal) {
            return true;
        }

        // Villagers and traders
        if (entity instanceof AbstractVillager) {
            return true;
        }

        // Use entity type category for other cases
        if (entity instanceof Mob mob) {
            MobCategory category = mob.getType().getCategory();
            return category == MobCategory.CREATURE ||
                   category == MobCategory.WATER_CREATURE ||
                   category == MobCategory.WATER_AMBIENT ||
                   category == MobCategory.AXOLOTLS ||
                   category == MobCategory.AMBIENT;
        }

        return false;
    }
}
