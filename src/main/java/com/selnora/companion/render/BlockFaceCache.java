package com.selnora.companion.render;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.Level;

/**
 * Cache of exposed top-face packed integers for each overlay zone.
 * Keyed by a string so the same cache instance can hold selection + regions
 * simultaneously.
 */
final class BlockFaceCache {

    /**
     * Concurrent map because prune, clear and stats iterate it while get may be inserting. Keys
     * are the renderer's "selection" and "region:<dimension>:<id>" strings. The Entry fields
     * inside are plain fields without locking.
     */
    private final Map<String, Entry> entries = new ConcurrentHashMap<>();

    /**
     * Get or rebuild the packed-face array for a zone. Caller provides:
     * <ul>
     *   <li>{@code extent*} — zone bounds used for the rebuild-trigger policy</li>
     *   <li>{@code scan*} — actually iterated bounds (post ScanBudget)</li>
     *   <li>{@code cameraX/Y/Z} — current camera block coordinates</li>
     *   <li>{@code now} — current wall-clock millis</li>
     *   <li>{@code allowRebuild} — when false, return stale cache without rebuilding
     *       (used for per-frame rebuild budget)</li>
     * </ul>
     * <p>
     * Returned {@code packedFaces} are baked relative to {@link Result#baseX},
     * {@link Result#baseY}, {@link Result#baseZ}. Renderer adds base + relative
     * to compute world coordinates.
     */
    Result get(String key,
               Level level,
               int extentMinX, int extentMinY, int extentMinZ,
               int extentMaxX, int extentMaxY, int extentMaxZ,
               int scanMinX, int scanMinY, int scanMinZ,
               int scanMaxX, int scanMaxY, int scanMaxZ,
               int cameraX, int cameraY, int cameraZ,
               long now,
               boolean allowRebuild) {
        // A new Entry has a null state, so the policy always rebuilds it on the first call with
        // allowRebuild true. With allowRebuild false, a new key returns an empty array and
        // rebuilt=false.
        Entry entry = entries.computeIfAbsent(key, k -> new Entry());
        boolean needsRebuild = allowRebuild && FaceCachePolicy.shouldRebuild(
                entry.state,
                extentMinX, extentMinY, extentMinZ,
                extentMaxX, extentMaxY, extentMaxZ,
                cameraX, cameraY, cameraZ, now);
        if (needsRebuild) {
            entry.packedFaces = OverlayGeometry.collectExposedTopFaces(
                    level, scanMinX, scanMinY, scanMinZ, scanMaxX, scanMaxY, scanMaxZ);
            // The base is the scan minimum, so every relative coordinate starts at 0. The scan
            // span on each axis must stay within FacePacking.MAX_COORD (511) or packing throws.
            entry.baseX = scanMinX;
            entry.baseY = scanMinY;
            entry.baseZ = scanMinZ;
            // The recorded bounds are the extent, not the scan box. A scan window that shifts with
            // the camera therefore triggers a rebuild only through the camera-distance or age
            // rule.
            entry.state = new FaceCachePolicy.CacheState(
                    extentMinX, extentMinY, extentMinZ,
                    extentMaxX, extentMaxY, extentMaxZ,
                    cameraX, cameraY, cameraZ, now);
        }
        // Hands out the entry's own array without copying, so callers must treat it as read-only.
        return new Result(entry.packedFaces, entry.baseX, entry.baseY, entry.baseZ, needsRebuild);
    }

    /** Drops cache entries whose keys are not in {@code liveKeys} (e.g., deleted regions). */
    void prune(Set<String> liveKeys) {
        entries.keySet().removeIf(k -> !liveKeys.contains(k));
    }

    /** Drops everything. Called on dimension change. */
    void clear() {
        entries.clear();
    }

    Stats stats() {
        int totalFaces = 0;
        int largestEntryFaces = 0;
        for (Entry entry : entries.values()) {
            int faceCount = entry.packedFaces.length;
            totalFaces += faceCount;
            if (faceCount > largestEntryFaces) {
                largestEntryFaces = faceCount;
            }
        }
        // Counts only the 4 bytes per packed int: 1000 faces gives 4000. The long cast keeps the
        // product from overflowing int.
        return new Stats(entries.size(), totalFaces, largestEntryFaces, (long) totalFaces * Integer.BYTES);
    }

    void putForTesting(String key, int[] packedFaces) {
        Entry entry = entries.computeIfAbsent(key, k -> new Entry());
        // Cloned so later writes by the test don't reach the cache. Null becomes an empty array.
        // The null state means the next get with allowRebuild rebuilds.
        entry.packedFaces = packedFaces != null ? packedFaces.clone() : new int[0];
        entry.baseX = 0;
        entry.baseY = 0;
        entry.baseZ = 0;
        entry.state = null;
    }

    record Result(int[] packedFaces, int baseX, int baseY, int baseZ, boolean rebuilt) {}

    record Stats(int entryCount, int totalFaces, int largestEntryFaces, long estimatedBytes) {}

    private static final class Entry {
        int[] packedFaces = new int[0];
        int baseX;
        int baseY;
        int baseZ;
        FaceCachePolicy.CacheState state;
    }
}
