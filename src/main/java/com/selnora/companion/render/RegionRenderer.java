/*
 * Draws each region of the current dimension as a wire box around its blocks, with optional
 * translucent faces and an id label. render returns early unless the common code is initialized,
 * regions are both enabled and visible, and a level and a region manager exist. For each region
 * with bounds, it applies the show-only-mine filter and skips regions farther than the configured
 * render distance. It then picks the owner, member or other colour and fades alpha by distance.
 * All geometry is placed relative to the camera position.
 */
package com.selnora.companion.render;

import com.selnora.companion.CommonClass;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.data.Region;
import com.selnora.companion.data.RegionManager;
import com.selnora.companion.platform.Services;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Draws the known regions of the current dimension as wireframe boxes, with optional filled faces
 * and a name label. Regions fade with distance and are skipped beyond the region render distance.
 */
public final class RegionRenderer {

    /** Labels farther than this from the camera are not drawn. */
    private static final double LABEL_DISTANCE = 64.0;

    private RegionRenderer() {
    }

    public static void render(PoseStack poseStack, Camera camera, MultiBufferSource consumers) {
        if (!CommonClass.isInitialized()) {
            return;
        }
        CVCConfig config = CommonClass.getConfig();
        if (!config.isRegionsEnabled() || !config.isRegionsVisible()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        RegionManager regionManager = CommonClass.getRegionManager();
        if (mc.level == null || regionManager == null) {
            return;
        }

        // A BufferSource handed in is left for the caller to flush. Any other MultiBufferSource is
        // replaced by the client's shared one, which this method then flushes at the end.
        boolean ownBufferSource = false;
        MultiBufferSource.BufferSource bufferSource;
        if (consumers instanceof MultiBufferSource.BufferSource provided) {
            bufferSource = provided;
        } else {
            bufferSource = mc.renderBuffers().bufferSource();
            ownBufferSource = true;
        }

        Vec3 cameraPos = camera.getPosition();
        String playerName = Services.PLATFORM.getLocalPlayerName();
        int renderDistance = config.getRegionRenderDistance();
        Matrix4f matrix = poseStack.last().pose();

        // Regions are looked up by the dimension key as text, such as "minecraft:overworld".
        for (Region region : regionManager.getRegions(mc.level.dimension().location().toString())) {
            if (!region.hasBounds()) {
                continue;
            }
            boolean owner = region.isOwner(playerName);
            boolean member = region.isMember(playerName);
            // With the show-only-mine filter on, regions where the local player is neither owner
            // nor member are skipped.
            if (config.isShowOnlyMyRegions() && !owner && !member) {
                continue;
            }
            double distance = distanceToRegion(cameraPos, region);
            // A region exactly at the render distance is still drawn.
            if (distance > renderDistance) {
                continue;
            }
            float fade = RegionFadeCurve.fadeFactor(distance, renderDistance);
            // Owner takes priority over member, so a player who is both gets the own-region
            // colour.
            int color = owner ? config.getOwnRegionColor()
                    : member ? config.getMemberRegionColor() : config.getOtherRegionColor();
            float[] rgba = CVCConfig.colorToFloats(color);

            // Bounds are inclusive block coordinates, so the box ends one block past the max.
            float x1 = (float) (region.getMinX() - cameraPos.x);
            float y1 = (float) (region.getMinY() - cameraPos.y);
            float z1 = (float) (region.getMinZ() - cameraPos.z);
            // For example, maxX 4 with the camera at x 0.5 gives x2 = 4.5.
            float x2 = (float) (region.getMaxX() + 1 - cameraPos.x);
            float y2 = (float) (region.getMaxY() + 1 - cameraPos.y);
            float z2 = (float) (region.getMaxZ() + 1 - cameraPos.z);

            // The wireframe fades the colour's own alpha.
            OverlayGeometry.renderBoxWireframe(bufferSource, matrix, x1, y1, z1, x2, y2, z2,
                    rgba[0], rgba[1], rgba[2], rgba[3] * fade);
            if (config.isRegionFillFaces()) {
                // The faces use the separate fill-opacity setting, scaled by the same fade.
                renderFilledBox(bufferSource.getBuffer(CVCRenderTypes.quads(false)), matrix, x1, y1, z1, x2, y2, z2,
                        rgba[0], rgba[1], rgba[2], config.getRegionFillOpacity() * fade);
            }
            // Labels also need the region within 64 blocks, even when the render distance is
            // larger.
            if (config.isShowRegionLabels() && distance <= LABEL_DISTANCE) {
                renderLabel(poseStack, bufferSource, cameraPos, region, color);
            }
        }

        if (ownBufferSource) {
            bufferSource.endBatch();
        }
    }

    /** Distance from the camera to the nearest point of the region's box; 0 inside it. */
    private static double distanceToRegion(Vec3 cameraPos, Region region) {
        // This is the gap outside the box on each axis, and it is 0 when the camera lies between
        // the two faces. For example, a region with x 0..9 has a box from 0 to 10, so a camera at
        // x 13 gives dx = 3.
        double dx = Math.max(0, Math.max(region.getMinX() - cameraPos.x, cameraPos.x - (region.getMaxX() + 1)));
        double dy = Math.max(0, Math.max(region.getMinY() - cameraPos.y, cameraPos.y - (region.getMaxY() + 1)));
        double dz = Math.max(0, Math.max(region.getMinZ() - cameraPos.z, cameraPos.z - (region.getMaxZ() + 1)));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static void renderFilledBox(VertexConsumer buffer, Matrix4f matrix,
                                        float x1, float y1, float z1, float x2, float y2, float z2,
                                        float r, float g, float b, float a) {
        // Each face is four corners given in order around its edge.
        quad(buffer, matrix, x1, y1, z1, x2, y1, z1, x2, y1, z2, x1, y1, z2, r, g, b, a); // bottom
        quad(buffer, matrix, x1, y2, z1, x1, y2, z2, x2, y2, z2, x2, y2, z1, r, g, b, a); // top
        quad(buffer, matrix, x1, y1, z1, x1, y2, z1, x2, y2, z1, x2, y1, z1, r, g, b, a); // north
        quad(buffer, matrix, x1, y1, z2, x2, y1, z2, x2, y2, z2, x1, y2, z2, r, g, b, a); // south
        quad(buffer, matrix, x1, y1, z1, x1, y1, z2, x1, y2, z2, x1, y2, z1, r, g, b, a); // west
        quad(buffer, matrix, x2, y1, z1, x2, y2, z1, x2, y2, z2, x2, y1, z2, r, g, b, a); // east
    }

    private static void quad(VertexConsumer buffer, Matrix4f matrix,
                             float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz,
                             float r, float g, float b, float a) {
        // Each vertex carries only a position and a colour.
        buffer.addVertex(matrix, ax, ay, az).setColor(r, g, b, a);
        buffer.addVertex(matrix, bx, by, bz).setColor(r, g, b, a);
        buffer.addVertex(matrix, cx, cy, cz).setColor(r, g, b, a);
        buffer.addVertex(matrix, dx, dy, dz).setColor(r, g, b, a);
    }

    /** The region's id, facing the camera, above the box centre near the camera's height. */
    private static void renderLabel(PoseStack poseStack, MultiBufferSource bufferSource, Vec3 cameraPos,
                                    Region region, int color) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        // For example, minX 0 and maxX 9 give a centre at 5.0.
        double x = (region.getMinX() + region.getMaxX() + 1) / 2.0;
        double z = (region.getMinZ() + region.getMaxZ() + 1) / 2.0;
        // The label's height is the camera height plus 2, capped at maxY+1.5 and floored at minY.
        // For a region with y 60..70, a camera at y 100 gives 71.5, and a camera at y 50 gives 60.
        double y = Math.max(region.getMinY(), Math.min(region.getMaxY() + 1.5, cameraPos.y + 2));

        poseStack.pushPose();
        poseStack.translate(x - cameraPos.x, y - cameraPos.y, z - cameraPos.z);
        // Rotating to the camera's orientation makes the text face the viewer.
        poseStack.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        // The negative x and y scales turn the text upright in the world, and 0.05 sets the size
        // of each font pixel in blocks.
        poseStack.scale(-0.05f, -0.05f, 0.05f);
        String text = region.getId();
        // Shifting left by half the text width centres the label. SEE_THROUGH draws it even behind
        // blocks.
        font.drawInBatch(text, -font.width(text) / 2f, 0, color | 0xFF000000, false,
                poseStack.last().pose(), bufferSource, Font.DisplayMode.SEE_THROUGH, 0x80000000, 15728880);
        // Popping restores the pose stack the caller passed in.
        poseStack.popPose();
    }
}
