package com.selnora.companion.render;

/**
 * Packed-int encoding for an exposed block face relative to its bounds origin:
 * | direction:3 | relX:9 | relY:9 | relZ:9 | = 30 bits in an int.
 * <p>
 * Face coordinates are stored in bounds-local space rather than absolute world space.
 */
public final class FacePacking {

    private FacePacking() {}

    private static final int DIRECTION_BITS = 3;
    private static final int COORD_BITS = 9;

    /**
     * 9 bits hold 0..511, so a scan span over 512 blocks on any axis cannot be packed.
     */
    private static final int COORD_MASK = (1 << COORD_BITS) - 1; // 0x1FF
    /**
     * 3 bits could hold 0..7, but pack accepts only 0..MAX_DIRECTION_ORDINAL.
     */
    private static final int DIRECTION_STORAGE_MASK = (1 << DIRECTION_BITS) - 1;

    /** Maximum representable relative coordinate (inclusive). */
    public static final int MAX_COORD = COORD_MASK;

    /** Maximum accepted direction ordinal (inclusive). */
    public static final int MAX_DIRECTION_ORDINAL = 5;

    /**
     * Validates before masking, so out-of-range input throws instead of spilling into a
     * neighbouring field.
     */
    public static int pack(int relX, int relY, int relZ, int directionOrdinal) {
        if (relX < 0 || relX > COORD_MASK) {
            throw new IllegalArgumentException("relX out of range: " + relX);
        }
        if (relY < 0 || relY > COORD_MASK) {
            throw new IllegalArgumentException("relY out of range: " + relY);
        }
        if (relZ < 0 || relZ > COORD_MASK) {
            throw new IllegalArgumentException("relZ out of range: " + relZ);
        }
        if (directionOrdinal < 0 || directionOrdinal > MAX_DIRECTION_ORDINAL) {
            throw new IllegalArgumentException("directionOrdinal out of range: " + directionOrdinal);
        }

        int packed = directionOrdinal & DIRECTION_STORAGE_MASK;
        packed |= (relX & COORD_MASK) << DIRECTION_BITS;
        packed |= (relY & COORD_MASK) << (DIRECTION_BITS + COORD_BITS);
        // Z occupies bits 21..29, and bits 30..31 stay zero, so results are never negative.
        // pack(1,2,3,1) = 1 + (1<<3) + (2<<12) + (3<<21) = 6299657.
        packed |= (relZ & COORD_MASK) << (DIRECTION_BITS + COORD_BITS * 2);
        return packed;
    }

    public static int unpackDirectionOrdinal(int packed) {
        return packed & DIRECTION_STORAGE_MASK;
    }

    public static int unpackRelX(int packed) {
        // Unsigned shift. With the top bits always zero, a signed shift would give the same
        // result.
        return (packed >>> DIRECTION_BITS) & COORD_MASK;
    }

    public static int unpackRelY(int packed) {
        return (packed >>> (DIRECTION_BITS + COORD_BITS)) & COORD_MASK;
    }

    public static int unpackRelZ(int packed) {
        return (packed >>> (DIRECTION_BITS + COORD_BITS * 2)) & COORD_MASK;
    }
}
