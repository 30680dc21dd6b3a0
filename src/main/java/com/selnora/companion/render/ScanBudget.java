package com.selnora.companion.render;

/**
 * Pure, side-effect-free scan budget logic for overlay renderers.
 */
public final class ScanBudget {

    /**
     * Ceiling on the number of blocks in the camera-clamped iteration box.
     */
    public static final long MAX_SCAN_VOLUME = 1_000_000L;

    private ScanBudget() {
    }

    /**
     * Returns the largest scan distance, at most {@code requestedDistance},
     * for a camera at {@code (cameraX, cameraY, cameraZ)} that keeps the
     * clamped iteration volume within {@link #MAX_SCAN_VOLUME}. Sweeps down
     * from {@code requestedDistance}.
     *
     * <p>Always returns at least 1, even if that does not fit the budget.
     */
    public static int effectiveScanDistance(int minX, int minY, int minZ,
                                            int maxX, int maxY, int maxZ,
                                            int cameraX, int cameraY, int cameraZ,
                                            int requestedDistance) {
        // Stops before d = 1, so 1 is returned unchecked. A requestedDistance of 1 or less also
        // returns 1. The cost is one volume check per step down.
        for (int d = requestedDistance; d > 1; d--) {
            if (clampedVolume(minX, minY, minZ, maxX, maxY, maxZ,
                    cameraX, cameraY, cameraZ, d) <= MAX_SCAN_VOLUME) {
                return d;
            }
        }
        return 1;
    }

    /**
     * Volume of the box bounded by the given min/max corners and clamped to
     * {@code distance} around the camera on each axis.
     */
    static long clampedVolume(int minX, int minY, int minZ,
                              int maxX, int maxY, int maxZ,
                              int cameraX, int cameraY, int cameraZ,
                              int distance) {
        long sx = axisSpan(minX, maxX, cameraX, distance);
        long sy = axisSpan(minY, maxY, cameraY, distance);
        long sz = axisSpan(minZ, maxZ, cameraZ, distance);
        // With an unbounded box, distance d gives (2d + 1)^3. So d = 49 gives 970,299, which fits,
        // while d = 50 gives 1,030,301, which does not.
        return sx * sy * sz;
    }

    private static long axisSpan(int min, int max, int camera, int distance) {
        // Long arithmetic keeps camera ± distance from overflowing int.
        long lo = Math.max(min, (long) camera - distance);
        long hi = Math.min(max, (long) camera + distance);
        // Zero when the camera window misses the box on this axis, which makes the whole volume 0.
        return Math.max(0L, hi - lo + 1L);
    }
}
