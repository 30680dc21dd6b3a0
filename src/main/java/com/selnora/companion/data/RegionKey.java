/*
 * Pairs a dimension and a region id after normalizing both exactly as Region.equals does, so keys
 * built from equal regions are equal. from also accepts a null region.
 */
package com.selnora.companion.data;

/**
 * Immutable composite lookup key for dimension-scoped region identity.
 */
record RegionKey(String dimension, String id) {
    RegionKey {
        dimension = normalizeDimension(dimension);
        id = normalizeId(id);
    }

    static RegionKey from(Region region) {
        return new RegionKey(region != null ? region.getDimension() : null,
                region != null ? region.getId() : null);
    }

    static String normalizeDimension(String dimension) {
        return Region.normalizeDimension(dimension);
    }

    static String normalizeId(String id) {
        return Region.normalizeId(id);
    }
}
