/*
 * Keeps the known regions in memory, keyed by dimension and id, and persists them as
 * pretty-printed JSON in the platform config directory, with a backup copy as a fallback. The
 * constructor loads the file synchronously. After that, callers change regions through the add,
 * remove and clear methods and call save() to queue a write, and call flushAndShutdown() last.
 * Saves are debounced onto one daemon thread and serialized by saveLock. Map mutations and
 * rebuilds of the per-dimension lookup cache are serialized by dimensionCacheLock, so a rebuilt
 * cache never hides a later change.
 */
package com.selnora.companion.data;

import com.selnora.companion.platform.Services;
import com.selnora.companion.util.JsonFileHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Manages loading, saving, and queries for CVC regions.
 */
public class RegionManager {
    private static final String REGIONS_FILE = "cvc_regions.json";
    /**
     * save() schedules a new write only when none is pending, so every save() call within 750 ms
     * of the first one folds into a single write. For example, calls at 0 ms and 300 ms produce
     * one write at about 750 ms.
     */
    private static final long SAVE_DEBOUNCE_MS = 750L;
    
    private final Path regionsFilePath;
    private final Gson gson;
    /**
     * Keyed by RegionKey rather than by id alone, so the same id in two dimensions is held as two
     * entries.
     */
    private final Map<RegionKey, Region> regions;
    private final ScheduledExecutorService saveExecutor;
    /**
     * Guards pendingSave and every file write, so writes never overlap and dirty/shutdown change
     * in a fixed order with them.
     */
    private final Object saveLock = new Object();
    private ScheduledFuture<?> pendingSave;
    /**
     * Set by save() and cleared only after a write succeeds; a failed write sets it again so the
     * next flush retries.
     */
    private volatile boolean dirty = false;
    /**
     * Once true, the executor accepts no tasks, so save() writes on the calling thread instead.
     */
    private volatile boolean shutdown = false;
    
    // Cache dimension filters
    private volatile Map<String, List<Region>> dimensionCache = null;
    /**
     * Held by every map mutation and by cache rebuilds, so a rebuild cannot interleave with a put,
     * remove or clear.
     */
    private final Object dimensionCacheLock = new Object();
    /**
     * Run under dimensionCacheLock after the cache is built and before it is published; only set
     * through the testing setter.
     */
    private transient volatile Runnable beforeDimensionCachePublishHook;

    public RegionManager() {
        this.regionsFilePath = Services.PLATFORM.getConfigDir().resolve(REGIONS_FILE);
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        this.regions = new ConcurrentHashMap<>();
        // A single thread means deferred saves never run concurrently. As a daemon it does not
        // keep the JVM alive, so unsaved changes rely on flushAndShutdown().
        this.saveExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "CVC-RegionSave");
                t.setDaemon(true);
                return t;
            }
        });
        // Called last because loading fills regions and takes dimensionCacheLock, both of which
        // must already be initialised.
        load();
    }

    void setBeforeDimensionCachePublishHookForTesting(Runnable hook) {
        this.beforeDimensionCachePublishHook = hook;
    }

    /**
     * Load regions from file.
     */
    public void load() {
        if (!Files.exists(regionsFilePath)) {
            // A missing primary with a usable backup restores both the map and the primary file;
            // otherwise the map stays empty.
            if (!tryLoadBackupAndRestorePrimary("primary cache missing")) {
                com.selnora.companion.Constants.LOG.info("No regions file found, starting fresh");
            }
            return;
        }
        
        try {
            applyLoadedRegionData(readRegionData(regionsFilePath));
        } catch (JsonParseException e) {
            // The map is emptied and the bad file quarantined before the backup is tried, so a
            // failed recovery leaves an empty map rather than stale entries.
            handleCorruptRegionFile(e);
            tryLoadBackupAndRestorePrimary("primary cache corrupted");
        } catch (IOException e) {
            // Other I/O failures leave the map as it was and do not try the backup.
            com.selnora.companion.Constants.LOG.error("Failed to load regions", e);
        }
    }

    /**
     * Save regions to file.
     */
    public void save() {
        synchronized (saveLock) {
            // Set before scheduling so the deferred task, which checks dirty under the same lock,
            // always sees this request.
            dirty = true;
            if (shutdown) {
                doSaveLocked(false);
                return;
            }
            // A task that is still waiting will snapshot the latest state when it runs, so extra
            // calls need no new task.
            if (pendingSave == null || pendingSave.isDone()) {
                pendingSave = saveExecutor.schedule(this::runDeferredSave, SAVE_DEBOUNCE_MS, TimeUnit.MILLISECONDS);
            }
        }
    }

    public void flushPending() {
        synchronized (saveLock) {
            // cancel(false) does not interrupt a running task. Such a task still needs saveLock
            // and, once it gets it, finds dirty cleared by the write below and returns.
            cancelPendingSaveLocked();
            if (dirty) {
                doSaveLocked(false);
            }
        }
    }

    public void flushAndShutdown() {
        synchronized (saveLock) {
            // A repeated call returns at once, so the executor is shut down only once.
            if (shutdown) {
                return;
            }
            // Set under saveLock, so a concurrent save() either scheduled before this point (its
            // task is cancelled here) or sees shutdown and writes itself.
            shutdown = true;
            cancelPendingSaveLocked();
            if (dirty) {
                doSaveLocked(false);
            }
        }
        // Done outside saveLock so a deferred task blocked on the lock can finish during the wait
        // instead of stalling it for the full timeout.
        saveExecutor.shutdown();
        try {
            if (!saveExecutor.awaitTermination(2, TimeUnit.SECONDS)) {
                saveExecutor.shutdownNow();
            }
        } catch (InterruptedException ignored) {
            // Best-effort shutdown; the interrupt is kept for the caller.
            Thread.currentThread().interrupt();
        }
    }

    private void runDeferredSave() {
        synchronized (saveLock) {
            // Cleared first so that the next save() after this write schedules a fresh task.
            pendingSave = null;
            // A flushPending() or another write may already have persisted the changes.
            if (!dirty) {
                return;
            }
            doSaveLocked(true);
        }
    }

    /**
     * Callers must hold saveLock; logSuccess is true only for deferred saves.
     */
    private void doSaveLocked(boolean logSuccess) {
        try {
            // Changes made during this snapshot are not lost if their caller calls save(). That
            // call blocks on saveLock and sets dirty again after it is cleared below.
            List<RegionData> dataList = snapshotRegions();
            JsonFileHelper.writeJsonWithBackup(regionsFilePath, gson, dataList);
            dirty = false;
            // Only deferred saves log success; a failure is logged on every path.
            if (logSuccess) {
                com.selnora.companion.Constants.LOG.debug("Saved {} regions", regions.size());
            }
        } catch (IOException | RuntimeException e) {
            dirty = true;
            com.selnora.companion.Constants.LOG.error("Failed to save regions", e);
        }
    }

    /**
     * Add or update a region.
     */
    public void addOrUpdateRegion(Region region) {
        // Synchronize with getDimensionCache() to prevent torn reads
        synchronized (dimensionCacheLock) {
            // The key comes from the region itself, so a region with the same id and dimension
            // replaces the earlier entry.
            regions.put(RegionKey.from(region), region);
            // Invalidating inside the lock means no rebuild can publish a cache that lacks this
            // region.
            invalidateDimensionCache();
        }
    }

    /**
     * Remove a region.
     */
    public void removeRegion(String id, String dimension) {
        // Ids that normalize to empty cannot match any key, so nothing is looked up.
        if (RegionKey.normalizeId(id).isEmpty()) {
            return;
        }
        synchronized (dimensionCacheLock) {
            Region removed = regions.remove(new RegionKey(dimension, id));
            // Removing an unknown id leaves the current cache in place.
            if (removed != null) {
                invalidateDimensionCache();
            }
        }
    }

    /**
     * Legacy removal by raw ID. Prefer the dimension-aware overload when the
     * caller knows which region the user selected.
     */
    @Deprecated
    public void removeRegion(String id) {
        // With no preferred dimension this removes only when exactly one dimension holds the id;
        // an ambiguous id removes nothing.
        findByIdPreferring(id, null).ifPresent(region -> removeRegion(region.getId(), region.getDimension()));
    }

    /**
     * Get region by ID.
     */
    public Optional<Region> getRegion(String id, String dimension) {
        if (RegionKey.normalizeId(id).isEmpty()) {
            return Optional.empty();
        }
        return Optional.ofNullable(regions.get(new RegionKey(dimension, id)));
    }

    /**
     * Legacy lookup by raw ID. Returns only a uniquely identifiable region.
     */
    @Deprecated
    public Optional<Region> getRegion(String id) {
        return findByIdPreferring(id, null);
    }

    /**
     * Finds a region by user-entered ID. Exact normalized dimension is used
     * first. If there is no exact match, only a unique ID match is accepted so
     * an ambiguous shorthand can never remove or confirm the wrong dimension.
     */
    public Optional<Region> findByIdPreferring(String id, String preferredDimension) {
        if (RegionKey.normalizeId(id).isEmpty()) {
            return Optional.empty();
        }
        // A null or blank preference skips straight to the unique-match scan.
        if (preferredDimension != null && !preferredDimension.isBlank()) {
            Region exactMatch = regions.get(new RegionKey(preferredDimension, id));
            if (exactMatch != null) {
                return Optional.of(exactMatch);
            }
        }
        // For example, "spawn" stored in both the overworld and the nether, looked up with
        // preference "end", finds no exact match and two scan hits, so the result is empty.
        Region uniqueMatch = null;
        String normalizedId = RegionKey.normalizeId(id);
        for (Map.Entry<RegionKey, Region> entry : regions.entrySet()) {
            if (!entry.getKey().id().equals(normalizedId)) {
                continue;
            }
            if (uniqueMatch != null) {
                return Optional.empty();
            }
            uniqueMatch = entry.getValue();
        }
        return Optional.ofNullable(uniqueMatch);
    }

    /**
     * Get all regions.
     */
    public Collection<Region> getRegions() {
        // A live read-only view, so later changes to the map show through it.
        return Collections.unmodifiableCollection(regions.values());
    }

    /**
     * Get regions near a position (within radius).
     */
    public List<Region> getRegionsNear(int x, int y, int z, int radius, String dimension) {
        List<Region> nearby = new ArrayList<>();
        String normalizedDimension = RegionKey.normalizeDimension(dimension);
        for (Region region : regions.values()) {
            if (region.hasBounds() && region.getDimension().equals(normalizedDimension)) {
                int minX = region.getMinX();
                int minY = region.getMinY();
                int minZ = region.getMinZ();
                int maxX = region.getMaxX();
                int maxY = region.getMaxY();
                int maxZ = region.getMaxZ();
                
                // The box is grown by radius on every axis, giving a cube-shaped search rather
                // than a sphere. For a region with X from 0 to 10 and radius 5, x = 15 matches and
                // x = 16 does not.
                if (x >= minX - radius && x <= maxX + radius &&
                    y >= minY - radius && y <= maxY + radius &&
                    z >= minZ - radius && z <= maxZ + radius) {
                    nearby.add(region);
                }
            }
        }
        return nearby;
    }

    /**
     * Unscoped convenience stays explicit to Overworld.
     */
    public List<Region> getRegionsNear(int x, int y, int z, int radius) {
        return getRegionsNear(x, y, z, radius, Region.OVERWORLD);
    }

    /**
     * Find region containing position.
     */
    public Optional<Region> getRegionAt(int x, int y, int z, String dimension) {
        String normalizedDimension = RegionKey.normalizeDimension(dimension);
        // ConcurrentHashMap iteration order is unspecified, so where regions overlap, whichever is
        // met first is returned.
        for (Region region : regions.values()) {
            if (region.hasBounds() && region.getDimension().equals(normalizedDimension)) {
                // Both bounds are inclusive on every axis.
                if (x >= region.getMinX() && x <= region.getMaxX() &&
                    y >= region.getMinY() && y <= region.getMaxY() &&
                    z >= region.getMinZ() && z <= region.getMaxZ()) {
                    return Optional.of(region);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Unscoped convenience stays explicit to Overworld.
     */
    public Optional<Region> getRegionAt(int x, int y, int z) {
        return getRegionAt(x, y, z, Region.OVERWORLD);
    }

    /**
     * Get regions in a specific dimension.
     */
    public Collection<Region> getRegions(String dimension) {
        // A null dimension gets the live view of all regions, unlike the cached snapshot list
        // returned below.
        if (dimension == null) {
            return Collections.unmodifiableCollection(regions.values());
        }
        
        // The returned list is an immutable snapshot and does not reflect later changes; a
        // dimension with no regions yields an empty list.
        return getDimensionCache().getOrDefault(RegionKey.normalizeDimension(dimension), List.of());
    }

    private Map<String, List<Region>> getDimensionCache() {
        // Lock-free fast path: a volatile read of an already published, fully built map.
        Map<String, List<Region>> snapshot = dimensionCache;
        if (snapshot != null) {
            return snapshot;
        }
        synchronized (dimensionCacheLock) {
            // Checked again under the lock because another thread may have published a cache while
            // this one waited.
            snapshot = dimensionCache;
            if (snapshot != null) {
                return snapshot;
            }
            // Immutable rebuild prevents readers from seeing partially inserted
            // dimension lists while save/removal invalidates the cache.
            Map<String, List<Region>> built = new HashMap<>();
            for (Region region : regions.values()) {
                built.computeIfAbsent(region.getDimension(), d -> new ArrayList<>()).add(region);
            }
            Map<String, List<Region>> frozen = new HashMap<>();
            for (Map.Entry<String, List<Region>> entry : built.entrySet()) {
                // List.copyOf makes each list immutable, so callers cannot alter the shared cache.
                frozen.put(entry.getKey(), List.copyOf(entry.getValue()));
            }
            runBeforeDimensionCachePublishHook();
            // The volatile write publishes the map only after every list in it is complete.
            dimensionCache = frozen;
            return frozen;
        }
    }

    private void invalidateDimensionCache() {
        // Every caller in this class holds dimensionCacheLock here.
        dimensionCache = null;
    }


    /**
     * Clear all regions.
     */
    public void clearAll() {
        // Neither this nor the add and remove methods set dirty; the file changes only after
        // save() or a flush with pending changes.
        synchronized (dimensionCacheLock) {
            regions.clear();
            invalidateDimensionCache();
        }
    }

    /**
     * DEBUG: Add test regions at a position for render testing.
     * Creates 3 regions: own, member, other.
     */
    public void addTestRegions() {
        addTestRegions("Player764", Region.OVERWORLD, 0, 64, 0);
    }

    /**
     * DEBUG: Add test regions at the provided position for render testing.
     * Creates 3 regions: own, member, other.
     */
    public void addTestRegions(String playerName, String dimension, int baseX, int baseY, int baseZ) {
        // Null or blank arguments fall back to the same defaults the no-argument overload uses.
        String ownerName = (playerName == null || playerName.isBlank()) ? "Player764" : playerName;
        String dim = (dimension == null || dimension.isBlank()) ? Region.OVERWORLD : dimension;

        // Own region - you are the owner
        Region ownRegion = new Region("test_owned", "cuboid", dim,
            baseX - 12, baseY - 2, baseZ - 12,
            baseX + 8, baseY + 8, baseZ + 8,
            java.util.List.of(ownerName), java.util.List.of());
        // The owned box spans base-12 to base+8 on X and Z (21 blocks each) and base-2 to base+8
        // on Y.
        addOrUpdateRegion(ownRegion);

        // Member region - you are a member, not owner
        Region memberRegion = new Region("test_member", "cuboid", dim,
            baseX + 12, baseY - 2, baseZ - 12,
            baseX + 32, baseY + 6, baseZ + 8,
            java.util.List.of("SomeOwner"), java.util.List.of(ownerName, "OtherMember"));
        // This box starts at baseX+12, leaving baseX+9 to baseX+11 empty between it and the owned
        // box.
        addOrUpdateRegion(memberRegion);

        // Other region - you are not in it
        Region otherRegion = new Region("test_other", "cuboid", dim,
            baseX - 12, baseY - 2, baseZ + 12,
            baseX + 8, baseY + 6, baseZ + 32,
            java.util.List.of("AnotherPlayer"), java.util.List.of("NotYou"));
        // Same X range as the owned box but starting at baseZ+12, so none of the three boxes
        // overlap; nothing here calls save().
        addOrUpdateRegion(otherRegion);

        com.selnora.companion.Constants.LOG.info(
            "[CVC] Added 3 test regions for render testing at ({},{},{}) in {}",
            baseX, baseY, baseZ, dim);
    }

    /**
     * Data transfer object for JSON serialization.
     * Bounds are serialized as two corner positions.
     */
    private static class RegionData {
        String id;
        String type;
        String dimension;
        /**
         * Gson leaves this false when the field is absent from the JSON, so toRegion also infers
         * bounds from the corners.
         */
        boolean boundsSet;
        int[] pos1;     // [x1, y1, z1]
        int[] pos2;     // [x2, y2, z2]
        List<String> owners;
        List<String> members;

        static RegionData fromRegion(Region region) {
            RegionData data = new RegionData();
            data.id = region.getId();
            data.type = region.getType();
            data.dimension = region.getDimension();
            data.boundsSet = region.hasBounds();
            // Corners are written even when the region has no bounds.
            data.pos1 = new int[]{region.getX1(), region.getY1(), region.getZ1()};
            data.pos2 = new int[]{region.getX2(), region.getY2(), region.getZ2()};
            data.owners = region.getOwners();
            data.members = region.getMembers();
            return data;
        }

        /**
         * Only id and both three-element corners are required; a missing dimension, type, owners
         * or members gets a default in toRegion.
         */
        boolean hasRequiredFields() {
            return id != null && !id.isBlank()
                && pos1 != null && pos1.length == 3
                && pos2 != null && pos2.length == 3;
        }

        Region toRegion() {
            // Rechecked here so the method also guards callers that skip the check.
            if (!hasRequiredFields()) {
                throw new IllegalArgumentException("Persisted region is missing required fields");
            }
            String dim = dimension == null || dimension.isBlank()
                ? Region.OVERWORLD
                : dimension;
            String type = this.type == null || this.type.isBlank() ? "unknown" : this.type;
            List<String> safeOwners = owners != null ? owners : List.of();
            List<String> safeMembers = members != null ? members : List.of();
            // Bounds count as set if the flag is true or any corner coordinate is non-zero. For
            // example, pos1 [0,0,0] with pos2 [0,64,0] gives bounds, while all zeros with the flag
            // false gives none.
            boolean hasSerializedBounds = boundsSet
                || pos1[0] != 0 || pos1[1] != 0 || pos1[2] != 0
                || pos2[0] != 0 || pos2[1] != 0 || pos2[2] != 0;
            // The id is trimmed here, so " spawn " in the file loads as "spawn".
            return new Region(
                id.trim(), type, dim, hasSerializedBounds,
                pos1[0], pos1[1], pos1[2],
                pos2[0], pos2[1], pos2[2],
                safeOwners, safeMembers
            );
        }
    }

    /**
     * Callers must hold saveLock; pendingSave is always null afterwards.
     */
    private void cancelPendingSaveLocked() {
        if (pendingSave != null && !pendingSave.isDone()) {
            pendingSave.cancel(false);
        }
        pendingSave = null;
    }

    private List<RegionData> snapshotRegions() {
        List<RegionData> dataList = new ArrayList<>();
        for (Region region : regions.values()) {
            dataList.add(RegionData.fromRegion(region));
        }
        return dataList;
    }

    private List<RegionData> readRegionData(Path path) throws IOException {
        // The TypeToken carries the generic list type, so Gson builds RegionData elements rather
        // than untyped maps.
        Type type = new TypeToken<List<RegionData>>(){}.getType();
        return JsonFileHelper.readJson(path, gson, type);
    }

    private void applyLoadedRegionData(List<RegionData> dataList) {
        // Records with the same key collapse: the last one wins but keeps the first one's
        // position.
        Map<RegionKey, Region> loadedRegions = new LinkedHashMap<>();
        int skippedRecords = 0;
        if (dataList != null) {
            for (RegionData data : dataList) {
                // Null array entries and incomplete records are counted as skipped rather than
                // failing the whole load.
                if (data == null || !data.hasRequiredFields()) {
                    skippedRecords++;
                    continue;
                }
                try {
                    Region region = data.toRegion();
                    loadedRegions.put(RegionKey.from(region), region);
                } catch (RuntimeException ex) {
                    skippedRecords++;
                }
            }
        }
        // The whole map is replaced under the lock, so readers never get a cache built from a
        // half-loaded map.
        synchronized (dimensionCacheLock) {
            regions.clear();
            regions.putAll(loadedRegions);
            invalidateDimensionCache();
        }
        if (skippedRecords > 0) {
            com.selnora.companion.Constants.LOG.warn(
                "Loaded {} regions and skipped {} invalid persisted region record(s)", regions.size(), skippedRecords);
        } else {
            com.selnora.companion.Constants.LOG.info("Loaded {} regions", regions.size());
        }
    }

    private boolean tryLoadBackupAndRestorePrimary(String reason) {
        Path backupPath = JsonFileHelper.backupPath(regionsFilePath);
        if (!Files.exists(backupPath)) {
            return false;
        }
        try {
            applyLoadedRegionData(readRegionData(backupPath));
            // The primary is rewritten with writeJson rather than writeJsonWithBackup. If this
            // write fails, the regions loaded above stay in memory even though false is returned.
            JsonFileHelper.writeJson(regionsFilePath, gson, snapshotRegions());
            com.selnora.companion.Constants.LOG.warn(
                "Loaded region cache backup {} after {} and restored the primary cache",
                backupPath.getFileName(), reason);
            return true;
        } catch (IOException | JsonParseException ex) {
            com.selnora.companion.Constants.LOG.error(
                "Failed to recover region cache from backup {} after {}",
                backupPath.getFileName(), reason);
            com.selnora.companion.Constants.LOG.error("Region cache backup recovery failure details", ex);
            return false;
        }
    }

    /**
     * The map is cleared before quarantining so no entries from an earlier load survive a corrupt
     * read.
     */
    private void handleCorruptRegionFile(JsonParseException e) {
        synchronized (dimensionCacheLock) {
            regions.clear();
            invalidateDimensionCache();
        }
        try {
            Path quarantined = JsonFileHelper.quarantineCorruptFile(regionsFilePath);
            com.selnora.companion.Constants.LOG.error(
                "Region cache is corrupted; quarantined to {} and starting with an empty cache",
                quarantined.getFileName(), e);
        } catch (IOException ioException) {
            com.selnora.companion.Constants.LOG.error(
                "Region cache is corrupted and could not be quarantined; starting with an empty cache", e);
            com.selnora.companion.Constants.LOG.error("Failed to quarantine corrupt region cache", ioException);
        }
    }

    private void runBeforeDimensionCachePublishHook() {
        // Read once into a local so a concurrent setter cannot change the hook between the null
        // check and the call.
        Runnable hook = beforeDimensionCachePublishHook;
        if (hook != null) {
            hook.run();
        }
    }
}
