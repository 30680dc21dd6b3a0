package com.selnora.companion.render;

/**
 * Distance-fade curve for overlay alpha.
 *
 * Formula
 * -------
 *   - {@code distance <= regionRenderDistance * FULL_ALPHA_FRACTION}: returns 1.0
 *   - {@code distance >= regionRenderDistance}: returns {@link #FAR_ALPHA_FACTOR}
 *   - in between: linear interpolation between those two values.
 *
 * A {@code regionRenderDistance} of 0 or negative, or a non-positive
 * {@code distance}, returns 1.0.
 */
public final class RegionFadeCurve {

    /** Fraction of {@code regionRenderDistance} at which fade starts; full opaque below this. */
    private static final double FULL_ALPHA_FRACTION = 0.5;

    /** Alpha factor returned at the far edge of {@code regionRenderDistance}. */
    private static final float FAR_ALPHA_FACTOR = 0.25f;

    private RegionFadeCurve() {
    }

    public static float fadeFactor(double distance, int regionRenderDistance) {
        // A non-positive distance or range means no fade.
        if (regionRenderDistance <= 0 || distance <= 0) {
            return 1.0f;
        }
        double fullAlphaDistance = regionRenderDistance * FULL_ALPHA_FRACTION;
        if (distance <= fullAlphaDistance) {
            return 1.0f;
        }
        if (distance >= regionRenderDistance) {
            return FAR_ALPHA_FACTOR;
        }
        // With regionRenderDistance 100, fade starts at 50. Distance 75 gives t = 0.5 and alpha 1
        // - 0.5 * 0.75 = 0.625.
        double t = (distance - fullAlphaDistance) / (regionRenderDistance - fullAlphaDistance);
        return (float) (1.0 - t * (1.0 - FAR_ALPHA_FACTOR));
    }
}
