package com.selnora.companion.render;

/**
 * Pure decision function for "should the cached packed-face array for this zone
 * be rebuilt this frame?"
 */
public final class FaceCachePolicy {

    private FaceCachePolicy() {}

    /**
     * Compared as squared distance in blocks. A move of 8 along one axis (64) reuses the cache and
     * 9 rebuilds. A move of (6,6,0) gives 72 > 64 and rebuilds.
     */
    public static final int REBUILD_CAMERA_DELTA = 8;
    /**
     * A camera that never moves still rescans after more than a second, so block changes in the
     * world appear.
     */
    public static final long REBUILD_MAX_AGE_MS = 1000L;

    public record CacheState(
            int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ,
            int cameraX, int cameraY, int cameraZ,
            long builtAtMs) {}

    /**
     * Returns {@code true} when the caller should rebuild the cache from scratch;
     * {@code false} to reuse the existing cached face array.
     * <p>
     * Rebuild triggers (any one):
     * <ul>
     *   <li>previous cache is missing</li>
     *   <li>zone bounds changed</li>
     *   <li>camera block has moved more than {@link #REBUILD_CAMERA_DELTA}</li>
     *   <li>cache age exceeds {@link #REBUILD_MAX_AGE_MS}</li>
     * </ul>
     */
    public static boolean shouldRebuild(CacheState previous,
                                        int minX, int minY, int minZ,
                                        int maxX, int maxY, int maxZ,
                                        int cameraX, int cameraY, int cameraZ,
                                        long now) {
        if (previous == null) return true;
        // Only extent bounds are compared. Scan-window changes are not detected here.
        if (previous.minX() != minX || previous.minY() != minY || previous.minZ() != minZ
                || previous.maxX() != maxX || previous.maxY() != maxY || previous.maxZ() != maxZ) {
            return true;
        }
        // Widened to long so squaring large coordinate differences cannot overflow int.
        long dx = (long) cameraX - previous.cameraX();
        long dy = (long) cameraY - previous.cameraY();
        long dz = (long) cameraZ - previous.cameraZ();
        long distanceSquared = dx * dx + dy * dy + dz * dz;
        if (distanceSquared > (long) REBUILD_CAMERA_DELTA * REBUILD_CAMERA_DELTA) {
            return true;
        }
        // Strictly greater: a cache exactly 1000 ms old is still reused.
        return now - previous.builtAtMs() > REBUILD_MAX_AGE_MS;
    }

}
