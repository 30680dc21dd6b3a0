package com.selnora.companion.render;

import com.selnora.companion.CommonClass;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.data.SelectionManager;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Renders the in-world selection wireframe box defined by pos1 and pos2.
 *
 * The box is drawn as a wireframe only — there is no solid fill.
 *
 * When the selection exceeds the configured size limit, the color shifts to a warning tint.
 */
public class SelectionRenderer {

    // -------------------------------------------------------------------------
    // Corner marker constants
    // -------------------------------------------------------------------------

    /** ARGB alpha in high byte; RGB in low 24 bits. */
    private static final int POS1_MARKER_COLOR = 0xFFFF4040;

    private static final int POS2_MARKER_COLOR = 0xFF4040FF;

    /** How much each marker line is expanded beyond the exact corner block face (in blocks). */
    private static final double MARKER_EXPAND = 0.01;

    // -------------------------------------------------------------------------

    /**
     * Renders the selection wireframe and dimension labels for pos1/pos2 corners.
     *
     * @param poseStack active pose stack
     * @param camera    the active game camera, used for world-space offset
     * @param consumers buffer source to draw into, or {@code null} to use the client's own
     */
    public static void render(PoseStack poseStack, Camera camera, net.minecraft.client.renderer.MultiBufferSource consumers) {
        // The config and selection manager are read only after this check.
        if (!CommonClass.isInitialized()) return;

        CVCConfig config = CommonClass.getConfig();
        if (!config.isSelectionEnabled()) return;

        SelectionManager selectionManager = CommonClass.getSelectionManager();
        // A partial selection may have only one corner set, so either position below can be null.
        if (selectionManager == null || !selectionManager.hasPartialSelection()) return;

        // Camera position for world-space offset
        Vec3 cameraPos = camera.getPosition();
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        int[] pos1 = selectionManager.getFirstPosition();
        int[] pos2 = selectionManager.getSecondPosition();

        // A supplied BufferSource is left for the caller to flush.
        // If none was supplied we fall back to mc.renderBuffers().bufferSource()
        // and flush it ourselves.
        boolean ownBufferSource = false;
        net.minecraft.client.renderer.MultiBufferSource.BufferSource bufferSource;
        // Null and any consumer that is not a BufferSource both fall through to the client's
        // buffer source, which this method then flushes itself.
        if (consumers instanceof net.minecraft.client.renderer.MultiBufferSource.BufferSource bs) {
            bufferSource = bs;
        } else {
            bufferSource = mc.renderBuffers().bufferSource();
            ownBufferSource = true;
        }

        // ── Always mark the individual corner blocks ──────────────────────────
        if (pos1 != null) {
            renderCornerMarker(poseStack, bufferSource, cameraPos, pos1, POS1_MARKER_COLOR);
        }
        if (pos2 != null) {
            renderCornerMarker(poseStack, bufferSource, cameraPos, pos2, POS2_MARKER_COLOR);
        }

        // ── Full wireframe only once both corners are set ─────────────────────
        if (pos1 != null && pos2 != null) {
            int minX = Math.min(pos1[0], pos2[0]);
            int minY = Math.min(pos1[1], pos2[1]);
            int minZ = Math.min(pos1[2], pos2[2]);
            int maxX = Math.max(pos1[0], pos2[0]);
            int maxY = Math.max(pos1[1], pos2[1]);
            int maxZ = Math.max(pos1[2], pos2[2]);

            // Both corners are inclusive block coordinates, hence +1. Example: x = 10 and x = 12
            // give sizeX = 3.
            int sizeX = maxX - minX + 1;
            int sizeY = maxY - minY + 1;
            int sizeZ = maxZ - minZ + 1;

            // Only the horizontal extents are compared with the limit, so sizeY never triggers the
            // warning tint or the warning label.
            boolean overLimit = sizeX > config.getSelectionSizeLimit()
                    || sizeZ > config.getSelectionSizeLimit();

            int color = overLimit ? config.getSelectionWarningColor() : config.getSelectionColor();

            renderSelectionBox(poseStack, bufferSource, cameraPos, minX, minY, minZ, maxX, maxY, maxZ, color);

            if (config.isShowSelectionDimensions()) {
                renderSelectionLabel(poseStack, bufferSource, cameraPos, minX, minY, minZ, maxX, maxY, maxZ,
                        sizeX, sizeY, sizeZ, overLimit, config);
            }
        }

        // Only the buffer source taken from the client is flushed here. A caller-supplied one
        // still holds the markers, box and labels until the caller ends the batch.
        if (ownBufferSource) {
            bufferSource.endBatch();
        }
    }

    /**
     * Renders a small wireframe marker around the exact block that was selected.
     * The marker is expanded only {@link #MARKER_EXPAND} blocks in every direction so it does
     * not blend with the full selection box.
     *
     * @param poseStack    active pose stack
     * @param bufferSource shared buffer source (caller must call {@code bufferSource.endBatch()})
     * @param cameraPos    camera world position
     * @param pos          {@code [x, y, z]} block position to mark
     * @param color        ARGB color (alpha in high byte, RGB in low 24 bits)
     */
    private static void renderCornerMarker(
            PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource bufferSource,
            Vec3 cameraPos,
            int[] pos,
            int color) {

        double e = MARKER_EXPAND;
        // Expands the marker by e on every side of the block. Example: block x = 5 spans 4.99 to
        // 6.01 in world space.
        double x1 = pos[0] - e - cameraPos.x;
        double y1 = pos[1] - e - cameraPos.y;
        double z1 = pos[2] - e - cameraPos.z;
        double x2 = pos[0] + 1 + e - cameraPos.x;
        double y2 = pos[1] + 1 + e - cameraPos.y;
        double z2 = pos[2] + 1 + e - cameraPos.z;

        float[] rgba = CVCConfig.colorToFloats(color);
        // The current pose is used unchanged, so box coordinates must already be camera-relative.
        Matrix4f matrix = poseStack.last().pose();

        OverlayGeometry.renderBoxWireframe(bufferSource, matrix,
                x1, y1, z1, x2, y2, z2,
                rgba[0], rgba[1], rgba[2], rgba[3]);
    }

    /** Overload without a buffer source — uses the client's BufferSource and flushes immediately. */
    public static void render(PoseStack poseStack, Camera camera) {
        // Passing null makes the main render use the client's buffer source and flush it before
        // returning.
        render(poseStack, camera, null);
    }

    private static void renderSelectionBox(
            PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource bufferSource,
            Vec3 cameraPos,
            int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ,
            int color) {

        // Camera-relative block corners; +1 so the max block is fully included
        double x1 = minX - cameraPos.x;
        double y1 = minY - cameraPos.y;
        double z1 = minZ - cameraPos.z;
        // Block coordinates name a block's minimum corner, so +1 reaches the far face of the max
        // block.
        double x2 = (maxX + 1) - cameraPos.x;
        double y2 = (maxY + 1) - cameraPos.y;
        double z2 = (maxZ + 1) - cameraPos.z;

        float[] rgba = CVCConfig.colorToFloats(color);
        float r = rgba[0], g = rgba[1], b = rgba[2], a = rgba[3];

        Matrix4f matrix = poseStack.last().pose();

        // ── Wireframe only — never fill the sides ─────────────────────────────
        // All 12 edges are drawn via the shared helper.
        OverlayGeometry.renderBoxWireframe(bufferSource, matrix, x1, y1, z1, x2, y2, z2, r, g, b, a);
    }

    private static void renderSelectionLabel(
            PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource bufferSource,
            Vec3 cameraPos,
            int minX, int minY, int minZ,
            int maxX, int maxY, int maxZ,
            int sizeX, int sizeY, int sizeZ,
            boolean overLimit,
            CVCConfig config) {

        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        double x1 = minX, y1 = minY, z1 = minZ;
        double x2 = maxX + 1, y2 = maxY + 1, z2 = maxZ + 1;

        int textColor = overLimit ? 0xFFFF5555 : 0xFFFFFFFF;

        // Show each axis size next to the edge it measures
        renderEdgeLabel(poseStack, bufferSource, cameraPos, font, (x1 + x2) / 2, y1 - 0.30, z1 - 0.30, String.valueOf(sizeX), textColor); // X dim
        renderEdgeLabel(poseStack, bufferSource, cameraPos, font, x1 - 0.30, (y1 + y2) / 2, z1 - 0.30, String.valueOf(sizeY), textColor); // Y dim
        renderEdgeLabel(poseStack, bufferSource, cameraPos, font, x1 - 0.30, y1 - 0.30, (z1 + z2) / 2, String.valueOf(sizeZ), textColor); // Z dim

        // Show the full dimension string above the selection
        double cx = (x1 + x2) / 2;
        // The dimensions label sits half a block above the top face. The warning goes 0.4 higher
        // so the two do not overlap.
        double cy = y2 + 0.5;
        double cz = (z1 + z2) / 2;
        String dims = String.format("%dx%dx%d", sizeX, sizeY, sizeZ);
        renderEdgeLabel(poseStack, bufferSource, cameraPos, font, cx, cy, cz, dims, textColor);

        if (overLimit) {
            String warn = String.format("§c⚠ Over %d!", config.getSelectionSizeLimit());
            renderEdgeLabel(poseStack, bufferSource, cameraPos, font, cx, cy + 0.4, cz, warn, 0xFFFF5555);
        }
    }

    /**
     * Renders a billboard text label at a world-space position.
     * Labels further than 64 blocks from the camera are skipped.
     */
    private static void renderEdgeLabel(
            PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource bufferSource,
            Vec3 cameraPos,
            Font font,
            double wx, double wy, double wz,
            String text,
            int color) {

        Minecraft mc = Minecraft.getInstance();
        double camDist = Math.sqrt(
                Math.pow(wx - cameraPos.x, 2) + Math.pow(wy - cameraPos.y, 2) + Math.pow(wz - cameraPos.z, 2));
        // This returns before pushPose, so a skipped label leaves the pose stack untouched.
        if (camDist > 64.0)
            return;

        // This must stay paired with popPose below, or later draws inherit this label's transform.
        poseStack.pushPose();
        poseStack.translate(wx - cameraPos.x, wy - cameraPos.y, wz - cameraPos.z);
        poseStack.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());

        // Scale labels as they get further away to ensure they remain legible
        double baseScale = 0.04;
        double scaleFactor = 0.003;
        // The scale grows with distance but is clamped to 0.05..0.12. It stays at 0.05 up to about
        // 3.3 blocks, is 0.07 at 10 blocks, and reaches 0.12 at about 26.7 blocks.
        float scale = (float) Math.max(0.05, Math.min(0.12, baseScale + scaleFactor * camDist));
        // Negating x and y flips the font's screen-space axes so text reads upright and left to
        // right after the camera rotation.
        poseStack.scale(-scale, -scale, scale);

        float xOff = -font.width(text) / 2f;
        // Centres the text vertically around the anchor point.
        float yOff = -font.lineHeight / 2f;

        Matrix4f transform = poseStack.last().pose();
        // SEE_THROUGH draws the text through blocks. 0x80000000 gives a half-transparent black
        // background, and the light value is full brightness.
        font.drawInBatch(text, xOff, yOff, color,
                false, transform, bufferSource,
                net.minecraft.client.gui.Font.DisplayMode.SEE_THROUGH,
                0x80000000,
                15728880); // LightTexture.FULL_BRIGHT

        poseStack.popPose();
    }

}
