package com.selnora.companion.render;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;

/**
 * Pure geometry helpers for overlay renderers.
 *
 * Stateless and level-aware only through the {@link Level} argument to
 * {@link #isExposed} and {@link #collectExposedTopFaces}; no caching happens here.
 *
 * {@link #renderFace} draws a quad exactly at the given coordinates, while
 * {@link #renderBlockFace} places the quad on the matching face of the unit
 * cube, pushed outward by {@link #FACE_OFFSET}.
 */
public final class OverlayGeometry {

    /** Outward nudge for faces drawn against coplanar block faces. */
    public static final float FACE_OFFSET = 0.002f;

    private OverlayGeometry() {
    }

    /**
     * True when the block face pointed to by {@code direction} from {@code pos}
     * adjoins air or a non-solid block.
     */
    public static boolean isExposed(Level level, BlockPos pos, Direction direction) {
        // Only the neighbour's state is read; the block at pos itself is not checked here.
        BlockPos neighbor = pos.relative(direction);
        BlockState neighborState = level.getBlockState(neighbor);
        return neighborState.isAir() || !neighborState.isSolidRender();
    }

    /**
     * Emits 4 vertices for a unit quad in the plane of the given face, with its
     * min corner at {@code (x, y, z)} in {@code matrix}'s space. The winding
     * differs per direction.
     */
    public static void renderFace(VertexConsumer buffer, Matrix4f matrix,
                                  float x, float y, float z,
                                  Direction direction,
                                  float r, float g, float b, float a) {
        // Opposite faces list the same four corners in reverse order (DOWN is UP reversed, NORTH
        // is SOUTH reversed, EAST is WEST reversed), so each pair faces opposite ways under
        // back-face culling. Every branch emits exactly four vertices, keeping the quad stream
        // aligned.
        switch (direction) {
            case DOWN -> {
                buffer.addVertex(matrix, x, y, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x + 1, y, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x + 1, y, z + 1).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y, z + 1).setColor(r, g, b, a);
            }
            case UP -> {
                buffer.addVertex(matrix, x, y, z + 1).setColor(r, g, b, a);
                buffer.addVertex(matrix, x + 1, y, z + 1).setColor(r, g, b, a);
                buffer.addVertex(matrix, x + 1, y, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y, z).setColor(r, g, b, a);
            }
            case NORTH -> {
                buffer.addVertex(matrix, x + 1, y, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y + 1, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x + 1, y + 1, z).setColor(r, g, b, a);
            }
            case SOUTH -> {
                buffer.addVertex(matrix, x, y, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x + 1, y, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x + 1, y + 1, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y + 1, z).setColor(r, g, b, a);
            }
            case WEST -> {
                buffer.addVertex(matrix, x, y, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y, z + 1).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y + 1, z + 1).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y + 1, z).setColor(r, g, b, a);
            }
            case EAST -> {
                buffer.addVertex(matrix, x, y, z + 1).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y + 1, z).setColor(r, g, b, a);
                buffer.addVertex(matrix, x, y + 1, z + 1).setColor(r, g, b, a);
            }
        }
    }

    // Avoid per-call Direction.values() allocation; values are static.
    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * The ordinal must be in [0, 6); anything else throws ArrayIndexOutOfBoundsException. It
     * inverts Direction.ordinal(), which collectExposedTopFaces packs.
     */
    public static Direction directionFromOrdinal(int ordinal) {
        return DIRECTIONS[ordinal];
    }

    /**
     * Block-bounds face renderer: emits a quad on the unit-cube face, offset
     * by {@link #FACE_OFFSET} outward along the face's normal.
     */
    public static void renderBlockFace(VertexConsumer buffer, Matrix4f matrix,
                                       float x, float y, float z,
                                       Direction direction,
                                       float r, float g, float b, float a) {
        // Positive faces add 1 to reach the far side of the cell, so an UP face at y = 64 is drawn
        // at y = 65.002. Negative faces only subtract the offset. The offset keeps the overlay off
        // the coplanar block face so the two do not z-fight.
        switch (direction) {
            case UP -> renderFace(buffer, matrix, x, y + 1 + FACE_OFFSET, z, direction, r, g, b, a);
            case DOWN -> renderFace(buffer, matrix, x, y - FACE_OFFSET, z, direction, r, g, b, a);
            case NORTH -> renderFace(buffer, matrix, x, y, z - FACE_OFFSET, direction, r, g, b, a);
            case SOUTH -> renderFace(buffer, matrix, x, y, z + 1 + FACE_OFFSET, direction, r, g, b, a);
            case WEST -> renderFace(buffer, matrix, x - FACE_OFFSET, y, z, direction, r, g, b, a);
            case EAST -> renderFace(buffer, matrix, x + 1 + FACE_OFFSET, y, z, direction, r, g, b, a);
        }
    }

    /**
     * Scans the given box and returns packed "exposed top face" entries: loaded,
     * solid blocks with air or a non-solid block above them.
     *
     * <p>Coordinates are packed relative to the box's min corner, so each
     * axis lies in {@code [0, width)} where width is e.g.
     * {@code iterMaxX - iterMinX + 1}.
     */
    public static int[] collectExposedTopFaces(Level level,
                                               int iterMinX, int iterMinY, int iterMinZ,
                                               int iterMaxX, int iterMaxY, int iterMaxZ) {
        final BlockPos.MutableBlockPos mutablePos = new BlockPos.MutableBlockPos();
        final GrowableIntArray out = new GrowableIntArray();
        final int upOrdinal = Direction.UP.ordinal();

        // Bounds are inclusive on every axis. If any min exceeds its max, nothing is visited and
        // an empty array is returned. Output order is x-major, then y, then z.
        for (int x = iterMinX; x <= iterMaxX; x++) {
            for (int y = iterMinY; y <= iterMaxY; y++) {
                for (int z = iterMinZ; z <= iterMaxZ; z++) {
                    mutablePos.set(x, y, z);
                    // Unloaded positions are skipped without reading their state.
                    if (!level.isLoaded(mutablePos)) continue;
                    BlockState state = level.getBlockState(mutablePos);
                    if (!state.isSolidRender()) continue;
                    // This reads y + 1, which for the top layer lies above iterMaxY and outside
                    // the scanned box.
                    if (!isExposed(level, mutablePos, Direction.UP)) continue;
                    // Offsets are relative and never negative: with iterMinX = 100, a block at x =
                    // 103 packs 3.
                    out.add(FacePacking.pack(
                            x - iterMinX, y - iterMinY, z - iterMinZ, upOrdinal));
                }
            }
        }

        return out.toArray();
    }

    /** Lightweight append-only int buffer with doubling growth, used by
     *  {@link #collectExposedTopFaces}. Avoids boxing per element. */
    private static final class GrowableIntArray {
        /**
         * Capacity doubles when full: 64, 128, 256, and so on.
         */
        private int[] data = new int[64];
        private int size = 0;

        void add(int value) {
            if (size == data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            data[size++] = value;
        }

        int[] toArray() {
            // Trims to size. With no entries this returns a zero-length array, never null.
            return Arrays.copyOf(data, size);
        }
    }

    /**
     * Renders the 12 edges of an axis-aligned box between
     * {@code (x1, y1, z1)} and {@code (x2, y2, z2)} using the depth-tested
     * line render type.
     */
    public static void renderBoxWireframe(MultiBufferSource bufferSource, Matrix4f matrix,
                                          double x1, double y1, double z1,
                                          double x2, double y2, double z2,
                                          float r, float g, float b, float a) {
        VertexConsumer buffer = bufferSource.getBuffer(CVCRenderTypes.LINES_DEPTH_TESTED);
        final float ax = (float) x1, ay = (float) y1, az = (float) z1;
        final float bx = (float) x2, by = (float) y2, bz = (float) z2;

        // Edges run four on the bottom (y1), four on the top (y2), then four vertical. Each normal
        // is the unit direction from the first vertex to the second.
        edge(buffer, matrix, ax, ay, az, bx, ay, az, r, g, b, a, 1, 0, 0);
        edge(buffer, matrix, bx, ay, az, bx, ay, bz, r, g, b, a, 0, 0, 1);
        edge(buffer, matrix, bx, ay, bz, ax, ay, bz, r, g, b, a, -1, 0, 0);
        edge(buffer, matrix, ax, ay, bz, ax, ay, az, r, g, b, a, 0, 0, -1);
        edge(buffer, matrix, ax, by, az, bx, by, az, r, g, b, a, 1, 0, 0);
        edge(buffer, matrix, bx, by, az, bx, by, bz, r, g, b, a, 0, 0, 1);
        edge(buffer, matrix, bx, by, bz, ax, by, bz, r, g, b, a, -1, 0, 0);
        edge(buffer, matrix, ax, by, bz, ax, by, az, r, g, b, a, 0, 0, -1);
        edge(buffer, matrix, ax, ay, az, ax, by, az, r, g, b, a, 0, 1, 0);
        edge(buffer, matrix, bx, ay, az, bx, by, az, r, g, b, a, 0, 1, 0);
        edge(buffer, matrix, bx, ay, bz, bx, by, bz, r, g, b, a, 0, 1, 0);
        edge(buffer, matrix, ax, ay, bz, ax, by, bz, r, g, b, a, 0, 1, 0);
    }

    private static void edge(VertexConsumer buffer, Matrix4f matrix,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float r, float g, float b, float a,
                             float nx, float ny, float nz) {
        // Each edge is exactly two vertices with identical colour and normal.
        buffer.addVertex(matrix, x1, y1, z1).setColor(r, g, b, a).setNormal(nx, ny, nz);
        buffer.addVertex(matrix, x2, y2, z2).setColor(r, g, b, a).setNormal(nx, ny, nz);
    }
}
