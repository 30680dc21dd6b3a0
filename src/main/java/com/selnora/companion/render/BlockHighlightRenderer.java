/*
 * Draws translucent face highlights for the current selection and for the regions of the current
 * dimension. render checks the level through observeLevelContext and picks a buffer source. It
 * then calls renderSelectionBlocks and renderRegionBlocks, which work out bounds and colour and
 * hand off to renderBlocksInBounds. That method clips the zone to a scan window around the camera,
 * gets packed faces from the shared static FACE_CACHE, and emits quads relative to the camera. All
 * state is static: the cache, the debug and prune timestamps, and the last observed level, so
 * every call shares one cache.
 */
package com.selnora.companion.render;

import com.selnora.companion.CommonClass;
import com.selnora.companion.Constants;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.data.Region;
import com.selnora.companion.data.RegionManager;
import com.selnora.companion.data.SelectionManager;
import com.selnora.companion.platform.Services;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Highlights the exposed top faces of blocks inside regions and the selection.
 */
public class BlockHighlightRenderer {

    // Rate limiting for render() debug logging
    private static long lastEntryDebugTime = 0;

    /**
     * Compared by reference with !=, so a new Level object clears the cache even when its
     * dimension string is unchanged.
     */
    private static Object lastObservedLevelIdentity;
    private static String lastObservedDimension = Region.UNKNOWN_DIMENSION;

    /**
     * The selection key is always treated as live when pruning. Region keys carry both dimension
     * and id, so regions from different dimensions never collide.
     */
    private static final String SELECTION_CACHE_KEY = "selection";
    private static final String REGION_CACHE_KEY_PREFIX = "region:";

    private static final BlockFaceCache FACE_CACHE = new BlockFaceCache();

    /**
     * Pruning runs only when more than PRUNE_INTERVAL_MS has passed since the last prune, not
     * every frame.
     */
    private static long lastPruneTime = 0L;
    private static final long PRUNE_INTERVAL_MS = 5000L;

    /**
     * Renders block highlights for defined regions and the selection.
     */
    public static void render(PoseStack poseStack, Camera camera, MultiBufferSource consumers) {
        // Config and managers come from CommonClass, so nothing can be read before initialization.
        if (!CommonClass.isInitialized()) {
            return;
        }

        CVCConfig config = CommonClass.getConfig();
        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null) return;

        // This string feeds observeLevelContext, the region lookup and the prune pass, so all
        // three see the same dimension.
        String currentDimension = mc.level.dimension().location().toString();
        observeLevelContext(mc.level, currentDimension);

        long now = System.currentTimeMillis();
        // Entry diagnostics log at most once every five seconds. The timestamp only advances when
        // logging actually happens.
        boolean shouldLogEntryDiagnostics = shouldLogVerboseDiagnostics(config)
            && (now - lastEntryDebugTime) > 5000;
        if (shouldLogEntryDiagnostics) {
            lastEntryDebugTime = now;
        }

        Vec3 cameraPos = camera.getPosition();

        // Resolve the buffer source. If the caller gave us one, consume that;
        // otherwise fall back to the client's buffer source and flush it ourselves.
        boolean ownBufferSource = false;
        MultiBufferSource.BufferSource bufferSource;
        // A caller-supplied BufferSource is reused, and the caller stays responsible for flushing
        // it. For null, as the two-argument overload passes, or any other MultiBufferSource, the
        // client's buffer source is used and flushed below.
        if (consumers instanceof MultiBufferSource.BufferSource provided) {
            bufferSource = provided;
        } else {
            bufferSource = mc.renderBuffers().bufferSource();
            ownBufferSource = true;
        }

        // Render selection block highlights
        if (config.isSelectionEnabled() && config.isSelectionBlockHighlight()) {
            renderSelectionBlocks(poseStack, bufferSource, cameraPos, mc.level, config);
        }

        // Render region block highlights
        if (config.isRegionsEnabled() && config.isRegionsVisible() && config.isRegionBlockHighlight()) {
            renderRegionBlocks(poseStack, bufferSource, cameraPos, mc.level, config, currentDimension);
        }

        // Flush only if we own the buffer source.
        if (ownBufferSource) {
            bufferSource.endBatch();
        }
        // Pruning runs after drawing, so entries removed here were at most reused once more this
        // frame.
        prunePackedFaceCache(now, currentDimension);

        if (shouldLogEntryDiagnostics) {
            BlockFaceCache.Stats cacheStats = FACE_CACHE.stats();
            Constants.LOG.debug("[CVC BlockHighlight] render() called: regionsEnabled={}, regionBlockHighlight={}, selectionEnabled={}, selectionBlockHighlight={}, cacheEntries={}, cacheFaces={}, largestEntryFaces={}, estimatedBytes={}",
                config.isRegionsEnabled(),
                config.isRegionBlockHighlight(),
                config.isSelectionEnabled(),
                config.isSelectionBlockHighlight(),
                cacheStats.entryCount(),
                cacheStats.totalFaces(),
                cacheStats.largestEntryFaces(),
                cacheStats.estimatedBytes());
        }
    }

    /**
     * After this reset the timestamps are zero, so the next frame logs and prunes straight away.
     */
    public static synchronized void clearCachedFaces() {
        FACE_CACHE.clear();
        lastEntryDebugTime = 0L;
        lastRegionDebugTime = 0L;
        lastPruneTime = 0L;
        lastObservedLevelIdentity = null;
        lastObservedDimension = Region.UNKNOWN_DIMENSION;
    }

    /**
     * The first non-null observation only records the level. Later, a change of level identity or
     * normalized dimension wipes the cache. A null identity resets the tracking without clearing
     * cached faces.
     */
    static synchronized void observeLevelContext(Object levelIdentity, String dimension) {
        if (levelIdentity == null) {
            lastObservedLevelIdentity = null;
            lastObservedDimension = Region.UNKNOWN_DIMENSION;
            return;
        }
        String normalizedDimension = Region.normalizeDimension(dimension);
        if (lastObservedLevelIdentity != null
                && (lastObservedLevelIdentity != levelIdentity
                || !lastObservedDimension.equals(normalizedDimension))) {
            // clearCachedFaces resets the observed fields to null, and the assignments below then
            // record the new level. The nested synchronized call re-enters the same class monitor.
            clearCachedFaces();
        }
        lastObservedLevelIdentity = levelIdentity;
        lastObservedDimension = normalizedDimension;
    }

    static void putCachedFacesForTesting(String key, int[] packedFaces) {
        FACE_CACHE.putForTesting(key, packedFaces);
    }

    static BlockFaceCache.Stats cacheStatsForTesting() {
        return FACE_CACHE.stats();
    }

    /**
     * Live keys are built only from the current dimension's regions. Cached entries for regions in
     * other dimensions, or for deleted regions, are therefore dropped.
     */
    private static void prunePackedFaceCache(long now, String currentDimension) {
        if (now - lastPruneTime <= PRUNE_INTERVAL_MS) {
            return;
        }
        lastPruneTime = now;
        RegionManager regionManager = CommonClass.getRegionManager();
        Set<String> liveKeys = new HashSet<>();
        liveKeys.add(SELECTION_CACHE_KEY);
        // Without a region manager only the selection key survives, so every region entry is
        // pruned.
        if (regionManager != null) {
            for (Region region : regionManager.getRegions(currentDimension)) {
                liveKeys.add(regionCacheKey(region));
            }
        }
        FACE_CACHE.prune(liveKeys);
    }

    /**
     * Render method without a provided buffer source.
     */
    public static void render(PoseStack poseStack, Camera camera) {
        render(poseStack, camera, null);
    }

    /**
     * Highlights the blocks inside the selection.
     */
    private static void renderSelectionBlocks(PoseStack poseStack, MultiBufferSource bufferSource,
                                               Vec3 cameraPos, Level level, CVCConfig config) {
        SelectionManager selectionManager = CommonClass.getSelectionManager();
        if (selectionManager == null || !selectionManager.hasSelection()) {
            return;
        }

        int[] pos1 = selectionManager.getFirstPosition();
        int[] pos2 = selectionManager.getSecondPosition();

        if (pos1 == null || pos2 == null) {
            return;
        }

        // Corners are normalized so the two positions can be given in either order. For example,
        // (10,64,5) and (2,70,9) give min (2,64,5), max (10,70,9) and a size of 9x7x5.
        int minX = Math.min(pos1[0], pos2[0]);
        int minY = Math.min(pos1[1], pos2[1]);
        int minZ = Math.min(pos1[2], pos2[2]);
        int maxX = Math.max(pos1[0], pos2[0]);
        int maxY = Math.max(pos1[1], pos2[1]);
        int maxZ = Math.max(pos1[2], pos2[2]);

        int sizeX = maxX - minX + 1;
        int sizeY = maxY - minY + 1;
        int sizeZ = maxZ - minZ + 1;
        int maxSize = config.getBlockHighlightMaxSize();

        // If any axis is over the limit, nothing is drawn at all; the selection is not trimmed.
        if (sizeX > maxSize || sizeY > maxSize || sizeZ > maxSize) {
            return;
        }

        // Only the X and Z sizes are compared with the selection size limit when choosing the
        // warning colour.
        boolean overLimit = sizeX > config.getSelectionSizeLimit() || sizeZ > config.getSelectionSizeLimit();
        int color = overLimit ? config.getSelectionWarningColor() : config.getSelectionColor();
        float opacity = config.getSelectionBlockHighlightOpacity();

        // The selection always passes allowRebuild true, so the per-frame region rebuild budget
        // below never holds it back.
        renderBlocksInBounds(
            poseStack, bufferSource, cameraPos, level, SELECTION_CACHE_KEY,
            minX, minY, minZ, maxX, maxY, maxZ,
            color, opacity, config.getBlockHighlightRenderDistance(), true
        );
    }

    /**
     * This has its own timestamp, separate from the entry diagnostics in render, so both logs can
     * fire in the same frame.
     */
    private static long lastRegionDebugTime = 0;

    /**
     * Highlights the blocks inside defined regions of the current dimension.
     */
    private static void renderRegionBlocks(PoseStack poseStack, MultiBufferSource bufferSource,
                                            Vec3 cameraPos, Level level, CVCConfig config,
                                            String currentDimension) {
        RegionManager regionManager = CommonClass.getRegionManager();
        if (regionManager == null) {
            return;
        }

        int renderDistance = config.getBlockHighlightRenderDistance();
        String playerName = Services.PLATFORM.getLocalPlayerName();
        float opacity = config.getRegionBlockHighlightOpacity();

        Collection<Region> regions = regionManager.getRegions(currentDimension);

        long now = System.currentTimeMillis();
        boolean shouldLog = shouldLogVerboseDiagnostics(config)
            && (now - lastRegionDebugTime) > 5000;
        if (shouldLog) {
            lastRegionDebugTime = now;
            Constants.LOG.debug("[CVC BlockHighlight] dimension={}, regions={}, opacity={}",
                currentDimension, regions.size(), opacity);
        }

        // Once one region rebuilds, every later region this frame gets allowRebuild false and
        // draws its stale faces. Because rebuilt can only be true when a rebuild was allowed, at
        // most one region rebuilds per frame.
        boolean regionRebuiltThisFrame = false;
        int regionsRendered = 0;
        int regionsSkippedNoBounds = 0;
        int regionsSkippedOwnership = 0;
        int regionsSkippedOutOfRange = 0;

        for (Region region : regions) {
            if (!region.hasBounds()) {
                regionsSkippedNoBounds++;
                continue;
            }

            if (config.isShowOnlyMyRegions()) {
                if (!region.isOwner(playerName) && !region.isMember(playerName)) {
                    regionsSkippedOwnership++;
                    continue;
                }
            }

            // A coarse horizontal overlap test that ignores Y. With renderDistance 64 and camera x
            // 100, a region must reach into x 36..164 to pass.
            int playerX = (int)cameraPos.x;
            int playerZ = (int)cameraPos.z;
            if (region.getMaxX() < playerX - renderDistance || region.getMinX() > playerX + renderDistance ||
                region.getMaxZ() < playerZ - renderDistance || region.getMinZ() > playerZ + renderDistance) {
                regionsSkippedOutOfRange++;
                continue;
            }

            int color;
            // Ownership is checked before membership, so a player who is both gets the own-region
            // colour.
            if (region.isOwner(playerName)) {
                color = config.getOwnRegionColor();
            } else if (region.isMember(playerName)) {
                color = config.getMemberRegionColor();
            } else {
                color = config.getOtherRegionColor();
            }

            if (shouldLog) {
                Constants.LOG.debug("[CVC BlockHighlight] Rendering region {} at ({},{},{}) -> ({},{},{})",
                    region.getId(),
                    region.getMinX(), region.getMinY(), region.getMinZ(),
                    region.getMaxX(), region.getMaxY(), region.getMaxZ());
            }

            boolean rebuilt = renderBlocksInBounds(
                poseStack, bufferSource, cameraPos, level, regionCacheKey(region),
                region.getMinX(), region.getMinY(), region.getMinZ(),
                region.getMaxX(), region.getMaxY(), region.getMaxZ(),
                color, opacity, renderDistance, !regionRebuiltThisFrame
            );
            if (rebuilt) {
                regionRebuiltThisFrame = true;
            }
            regionsRendered++;
        }

        if (shouldLog) {
            Constants.LOG.debug("[CVC BlockHighlight] Summary: rendered={}, noBounds={}, ownership={}, outOfRange={}",
                regionsRendered, regionsSkippedNoBounds, regionsSkippedOwnership, regionsSkippedOutOfRange);
        }
    }

    /**
     * Renders top-face highlights for every exposed block in the given bounds, keyed
     * by a stable cache identifier. The list of exposed faces is rebuilt only when
     * the zone bounds or camera position crossed a threshold (see FaceCachePolicy);
     * otherwise the cached packed-int array is reused.
     *
     * @return whether the cached faces were rebuilt during this call
     */
    private static boolean renderBlocksInBounds(PoseStack poseStack, MultiBufferSource bufferSource,
                                                 Vec3 cameraPos, Level level, String cacheKey,
                                                 int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
                                                 int color, float opacity, int renderDistance,
                                                 boolean allowRebuild) {
        // Flooring maps negative positions to the block that contains them; for example, -0.5
        // becomes -1, not 0.
        int playerX = (int)Math.floor(cameraPos.x);
        int playerY = (int)Math.floor(cameraPos.y);
        int playerZ = (int)Math.floor(cameraPos.z);

        // Limit the scanned area around the camera.
        int scanDistance = ScanBudget.effectiveScanDistance(
                minX, minY, minZ, maxX, maxY, maxZ,
                playerX, playerY, playerZ, renderDistance);
        // The scan window is the zone intersected with a cube of scanDistance around the camera
        // block. If the intersection is empty on any axis, the method returns before the cache is
        // touched, so no entry is created.
        int scanMinX = Math.max(minX, playerX - scanDistance);
        int scanMaxX = Math.min(maxX, playerX + scanDistance);
        int scanMinY = Math.max(minY, playerY - scanDistance);
        int scanMaxY = Math.min(maxY, playerY + scanDistance);
        int scanMinZ = Math.max(minZ, playerZ - scanDistance);
        int scanMaxZ = Math.min(maxZ, playerZ + scanDistance);

        if (scanMinX > scanMaxX || scanMinY > scanMaxY || scanMinZ > scanMaxZ) {
            return false;
        }

        // The full zone extents drive the rebuild decision, while only the clipped scan bounds are
        // read from the world. Faces come back relative to the scan minimum.
        BlockFaceCache.Result result = FACE_CACHE.get(
                cacheKey,
                level,
                minX, minY, minZ, maxX, maxY, maxZ,
                scanMinX, scanMinY, scanMinZ, scanMaxX, scanMaxY, scanMaxZ,
                playerX, playerY, playerZ,
                System.currentTimeMillis(),
                allowRebuild);

        int[] packedFaces = result.packedFaces();
        // With no faces, no vertex buffer is requested for this zone.
        if (packedFaces.length == 0) {
            return result.rebuilt();
        }

        // Decode color once outside the loop.
        float[] rgba = CVCConfig.colorToFloats(color);
        float r = rgba[0];
        float g = rgba[1];
        float b = rgba[2];
        // The configured opacity replaces the alpha decoded from the colour.
        float a = opacity;

        Matrix4f matrix = poseStack.last().pose();
        // The depth-tested quad type is always used here, so the highlights never show through
        // terrain.
        VertexConsumer buffer = bufferSource.getBuffer(CVCRenderTypes.quads(false));

        int baseX = result.baseX();
        int baseY = result.baseY();
        int baseZ = result.baseZ();
        for (int packed : packedFaces) {
            int relX = FacePacking.unpackRelX(packed);
            int relY = FacePacking.unpackRelY(packed);
            int relZ = FacePacking.unpackRelZ(packed);
            Direction direction = OverlayGeometry.directionFromOrdinal(
                    FacePacking.unpackDirectionOrdinal(packed));
            // World position is base plus relative offset, then the camera position is subtracted
            // so vertices are camera-relative. For example, base 100, relX 3 and camera x 102.5
            // give x = 0.5.
            float x = (float)(baseX + relX - cameraPos.x);
            float y = (float)(baseY + relY - cameraPos.y);
            float z = (float)(baseZ + relZ - cameraPos.z);
            OverlayGeometry.renderBlockFace(buffer, matrix, x, y, z, direction, r, g, b, a);
        }

        return result.rebuilt();
    }

    /**
     * Verbose logs need both the config debug flag and debug level on the logger.
     */
    private static boolean shouldLogVerboseDiagnostics(CVCConfig config) {
        return config.isDebugMode() && Constants.LOG.isDebugEnabled();
    }

    /**
     * Produces keys such as "region:" + dimension + ":" + id. These must match the keys built in
     * prunePackedFaceCache, or live entries would be pruned.
     */
    private static String regionCacheKey(Region region) {
        return REGION_CACHE_KEY_PREFIX + region.getDimension() + ":" + region.getId();
    }
}
