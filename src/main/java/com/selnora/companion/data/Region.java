/*
 * Describes one named region: its type, a normalized dimension, two opposite corner blocks, and
 * owner and member name lists. The corners may come in any order, and the min, max and size
 * getters derive the box from them. The four-argument constructor marks bounds as unknown, with
 * all corners zero. Name lists are trimmed and free of blanks; adds skip names already present
 * ignoring case, and getters return copies. Equality and hashing use only the normalized dimension
 * and id, matching RegionKey.
 */
package com.selnora.companion.data;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Represents a CVC region with block coordinates when known.
 * <p>
 * The region keeps bounds, dimension, ownership, and member metadata.
 * </p>
 */
public class Region {
    private final String id;
    private final String type;
    private final String dimension;
    /**
     * False only through the four-argument constructor, where all six coordinates are zero and
     * carry no position.
     */
    private final boolean boundsSet;
    private final int x1;
    private final int y1;
    private final int z1;
    private final int x2;
    private final int y2;
    private final int z2;
    /**
     * List order matters: getPrimaryOwner returns the first entry.
     */
    private final CopyOnWriteArrayList<String> owners;
    private final CopyOnWriteArrayList<String> members;

    public static final String OVERWORLD = "minecraft:overworld";
    public static final String NETHER = "minecraft:the_nether";
    public static final String END = "minecraft:the_end";
    /**
     * Used when no dimension is given, or when the given one is null or blank.
     */
    public static final String UNKNOWN_DIMENSION = "cvc:unknown";

    /**
     * Marks the bounds as known.
     */
    public Region(String id, String type, String dimension, int x1, int y1, int z1,
                  int x2, int y2, int z2, List<String> owners, List<String> members) {
        this(id, type, dimension, true, x1, y1, z1, x2, y2, z2, owners, members);
    }

    public Region(String id, String type, String dimension, boolean boundsSet, int x1, int y1, int z1,
                  int x2, int y2, int z2, List<String> owners, List<String> members) {
        this.id = id;
        this.type = type;
        // Only the dimension is normalized on the way in; id and type are stored as given.
        this.dimension = normalizeDimension(dimension);
        this.boundsSet = boundsSet;
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
        this.owners = sanitizePlayerList(owners);
        this.members = sanitizePlayerList(members);
    }

    /**
     * Bounds are known but the dimension is not.
     */
    public Region(String id, String type, int x1, int y1, int z1,
                  int x2, int y2, int z2, List<String> owners, List<String> members) {
        this(id, type, UNKNOWN_DIMENSION, x1, y1, z1, x2, y2, z2, owners, members);
    }

    /**
     * Bounds are unknown; the zero corners only fill the fields.
     */
    public Region(String id, String type, List<String> owners, List<String> members) {
        this(id, type, UNKNOWN_DIMENSION, false, 0, 0, 0, 0, 0, 0, owners, members);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDimension() {
        return dimension;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }

    public int getZ1() {
        return z1;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    public int getZ2() {
        return z2;
    }

    /**
     * The corners can be given in either order, e.g. x1 = 10 and x2 = -5 give a min X of -5 and a
     * max X of 10.
     */
    public int getMinX() {
        return Math.min(x1, x2);
    }

    public int getMinY() {
        return Math.min(y1, y2);
    }

    public int getMinZ() {
        return Math.min(z1, z2);
    }

    public int getMaxX() {
        return Math.max(x1, x2);
    }

    public int getMaxY() {
        return Math.max(y1, y2);
    }

    public int getMaxZ() {
        return Math.max(z1, z2);
    }

    public boolean hasBounds() {
        return boundsSet;
    }

    /**
     * List.copyOf returns an unmodifiable snapshot, so callers can neither change nor watch the
     * live list.
     */
    public List<String> getOwners() {
        return List.copyOf(owners);
    }

    public List<String> getMembers() {
        return List.copyOf(members);
    }

    /**
     * Null or blank names are ignored. The duplicate check ignores case, so adding "Steve" after
     * "steve" keeps the first spelling.
     */
    public void addOwner(String playerName) {
        String sanitizedPlayerName = sanitizePlayerName(playerName);
        if (sanitizedPlayerName != null && !isOwner(sanitizedPlayerName)) {
            owners.add(sanitizedPlayerName);
        }
    }

    public void addMember(String playerName) {
        String sanitizedPlayerName = sanitizePlayerName(playerName);
        if (sanitizedPlayerName != null && !isMember(sanitizedPlayerName)) {
            members.add(sanitizedPlayerName);
        }
    }

    /**
     * The name is trimmed and compared ignoring case, so " STEVE " matches a stored "Steve"; null
     * or blank input is false.
     */
    public boolean isOwner(String playerName) {
        String sanitizedPlayerName = sanitizePlayerName(playerName);
        if (sanitizedPlayerName == null) {
            return false;
        }
        return owners.stream().anyMatch(owner -> owner.equalsIgnoreCase(sanitizedPlayerName));
    }

    public boolean isMember(String playerName) {
        String sanitizedPlayerName = sanitizePlayerName(playerName);
        if (sanitizedPlayerName == null) {
            return false;
        }
        return members.stream().anyMatch(member -> member.equalsIgnoreCase(sanitizedPlayerName));
    }

    /**
     * Owners are checked first, so a name listed as both owner and member reports "owner".
     */
    public String getPlayerRelation(String playerName) {
        if (isOwner(playerName)) {
            return "owner";
        } else if (isMember(playerName)) {
            return "member";
        } else {
            return "other";
        }
    }

    /**
     * Returns the first owner in list order, or the literal "Unknown" when there is none.
     */
    public String getPrimaryOwner() {
        return owners.isEmpty() ? "Unknown" : owners.get(0);
    }

    /**
     * Block counts are inclusive of both corners, e.g. x1 = 10 and x2 = -5 give a width of 16. A
     * region without bounds gives 1 on each axis.
     */
    public int[] getDimensions() {
        return new int[]{
            getMaxX() - getMinX() + 1,
            getMaxY() - getMinY() + 1,
            getMaxZ() - getMinZ() + 1
        };
    }

    @Override
    public String toString() {
        return String.format("Region{id='%s', type='%s', dimension='%s', boundsSet=%s, bounds=(%d,%d,%d)->(%d,%d,%d), owners=%s, members=%s}",
                id, type, dimension, boundsSet, x1, y1, z1, x2, y2, z2, owners, members);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Region region = (Region) o;
        return java.util.Objects.equals(normalizeDimension(dimension), normalizeDimension(region.dimension))
                && java.util.Objects.equals(normalizeId(id), normalizeId(region.id));
    }

    @Override
    public int hashCode() {
        // Hashes the same normalized pair that equals compares, which keeps hash-based lookups
        // consistent with equality.
        return java.util.Objects.hash(normalizeDimension(dimension), normalizeId(id));
    }

    /**
     * Normalizes a dimension identifier for consistent storage/lookups.
     */
    public static String normalizeDimension(String value) {
        // For example, " Minecraft:The_Nether " becomes "minecraft:the_nether", the same value as
        // NETHER.
        if (value == null) {
            return UNKNOWN_DIMENSION;
        }

        String trimmed = value.trim();
        return trimmed.isEmpty() ? UNKNOWN_DIMENSION : trimmed.toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Normalizes a region id for case-insensitive comparisons.
     */
    public static String normalizeId(String value) {
        if (value == null) {
            return "";
        }

        // Trims and lower-cases, so "Spawn " and "spawn" give the same key.
        return value.trim().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Filters empty or null player names from owner/member lists.
     */
    private static CopyOnWriteArrayList<String> sanitizePlayerList(List<String> values) {
        // A null list gives an empty list. Order is kept and blanks are dropped, but unlike
        // addOwner and addMember, this does not remove duplicates.
        CopyOnWriteArrayList<String> sanitized = new CopyOnWriteArrayList<>();
        if (values == null) {
            return sanitized;
        }

        for (String value : values) {
            String sanitizedValue = sanitizePlayerName(value);
            if (sanitizedValue != null) {
                sanitized.add(sanitizedValue);
            }
        }

        return sanitized;
    }

    /**
     * Trims a player name and returns null if empty.
     */
    private static String sanitizePlayerName(String value) {
        // Returns the trimmed name, or null when nothing is left, which callers treat as "skip".
        if (value == null) {
            return null;
        }

        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
