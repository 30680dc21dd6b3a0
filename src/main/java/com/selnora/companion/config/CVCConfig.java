/*
 * Holds the companion's user settings and keeps them in a pretty-printed JSON file in the platform
 * config directory. load reads that file through Gson. If the JSON is corrupt it quarantines the
 * file and tries the backup, and otherwise it falls back to defaults; every instance then passes
 * through applyMigrations, which repairs missing or non-positive values. Setters change a field
 * and call markDirty, which debounces writes on one daemon scheduler thread, while save,
 * flushPending and flushAndShutdown write at once. Every write path holds saveLock and shares the
 * dirty and shutdown flags. Changes to the trusted-server list and to enabledOnSelnora raise a
 * revision counter that callers can poll.
 */
package com.selnora.companion.config;

import com.selnora.companion.Constants;
import com.selnora.companion.platform.Services;
import com.selnora.companion.server.SelnoraSessionPolicy;
import com.selnora.companion.util.JsonFileHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import org.lwjgl.glfw.GLFW;

public class CVCConfig {
    /**
     * Resolved against the platform config directory both when loading and when writing, so reads
     * and writes always target the same file.
     */
    private static final String CONFIG_FILE = "selnora-companion.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Debounce window: a write runs only once this many milliseconds pass with no further setter
     * call.
     */
    private static final long SAVE_DELAY_MS = 1000;

    /**
     * The transient fields are left out of the JSON by Gson, so they are rebuilt by
     * initTransientState after deserialization and lazily by the getters below.
     */
    private transient ScheduledExecutorService saveScheduler;
    private transient ScheduledFuture<?> pendingSave;
    /**
     * Guards pendingSave, dirty, shutdown and every file write, so a deferred write, an immediate
     * save and shutdown never write at the same time.
     */
    private transient Object saveLock;
    /**
     * Counter read by getServerPolicyRevision; it is not persisted, so it starts at 0 on every
     * load.
     */
    private transient AtomicLong serverPolicyRevision;
    /**
     * Set by each change and cleared only by a successful write, so a failed write leaves it true
     * and flushPending or flushAndShutdown try again.
     */
    private transient boolean dirty;
    /**
     * Set once by flushAndShutdown; afterwards markDirty writes synchronously and
     * initTransientState no longer creates a scheduler.
     */
    private transient boolean shutdown;

    /**
     * Instances come only from load, either as fresh defaults or through Gson.
     */
    private CVCConfig() {
        initTransientState();
    }

    // Key bindings (GLFW key codes) — -1 leaves the binding unset
    private int toggleRegionsKey = -1;
    private int quickActionKey = GLFW.GLFW_KEY_LEFT_ALT;
    private int openConfigKey = GLFW.GLFW_KEY_F8;
    private int hubKey = -1;
    private int spawnKey = -1;
    private int homeKey = -1;

    // Region settings
    private boolean regionsEnabled = true;
    private boolean regionsVisible = false;
    private boolean showOnlyMyRegions = false;
    private boolean regionFillFaces = false;
    /**
     * The setter clamps this to 0..1, but a stored 0 is raised back to 0.15 by applyMigrations on
     * the next load.
     */
    private float regionFillOpacity = 0.15f;
    private int ownRegionColor = 0xFF00FF00;    // green
    private int memberRegionColor = 0xFF00AAFF; // blue
    private int otherRegionColor = 0xFFFF5555;  // red
    private boolean showRegionLabels = true;
    private boolean pollRegionsOnWalk = true;
    /**
     * Unlike most numeric settings, this one has no clamp in its setter and no repair in
     * applyMigrations.
     */
    private int regionPollDistance = 5;
    /**
     * The setter clamps to 64..1024, but applyMigrations only replaces values of 0 or below, so a
     * positive out-of-range value from the file, such as 10, is kept as is.
     */
    private int regionRenderDistance = 256;

    // Selection settings
    private boolean selectionEnabled = true;
    private int selectionColor = 0xFFCC00FF;          // purple
    private int selectionWarningColor = 0xFFFF0000;    // red
    private boolean showSelectionDimensions = true;
    /**
     * The setter does not clamp this; only values of 0 or below are reset to 50, and only on load.
     */
    private int selectionSizeLimit = 50;
    private boolean selectionBlockHighlight = false;
    private float selectionBlockHighlightOpacity = 0.3f;
    private boolean regionBlockHighlight = false;
    private float regionBlockHighlightOpacity = 0.25f;
    private int blockHighlightMaxSize = 30;
    private int blockHighlightRenderDistance = 48;

    // Quick actions
    private String spawnCommand = "spawn";
    private boolean quickMenuHome2Enabled = false;
    private boolean quickMenuHome3Enabled = false;
    /**
     * Read from older files only; applyMigrations always clears it, so it is written back as
     * false.
     */
    private boolean quickMenuExtraHomesEnabled = false; // legacy migration
    private String[] quickCommands = {"/hub", "/spawn", "/home", "/sethome"};

    // Ranks
    private boolean rankSmeltEnabled = false;
    private boolean rankNsEnabled = false;
    private boolean rankMasonEnabled = false;
    private boolean rankMushEnabled = false;
    private boolean rankBrickEnabled = false;
    private boolean rankCarpEnabled = false;
    private boolean rankScubaEnabled = false;

    // Command auto-completion base commands
    private String[] chestShopCommands = {"/cshop create", "/cshop remove", "/cshop info"};
    private String[] regionCommands = {
            "/rg i", "/rg list", "/rg claim", "/rg addmember", "/rg removemember"
    };
    private String[] lwcCommands = {"/cprivate", "/cpublic", "/cremove", "/cinfo", "/cmodify"};

    // Chat / other
    private boolean showNotifications = true;
    private boolean debugMode = false;
    private boolean enabledOnSelnora = true;
    /**
     * Entries are normalized hosts with no duplicates; applyMigrations rebuilds the list on every
     * load.
     */
    private List<String> additionalTrustedServers = new CopyOnWriteArrayList<>();
    private boolean commandAutoComplete = true;
    private boolean hideSelnoraMessages = false;
    private boolean hideHolidayMessages = false;

    // Blocked players
    private boolean blockPlayersEnabled = true;
    /**
     * Stored lower-cased with Locale.ROOT, so lookups ignore case.
     */
    private List<String> blockedPlayers = new CopyOnWriteArrayList<>();
    /**
     * Three to sixteen ASCII letters, digits or underscores; as a static field it is never written
     * to the JSON.
     */
    private static final Pattern BLOCKED_PLAYER_NAME_PATTERN = Pattern.compile("[A-Za-z0-9_]{3,16}");

    // Saved emotes
    private List<String> savedEmotes = new CopyOnWriteArrayList<>();

    /**
     * Every path through here returns a usable instance: the parsed file, the backup, or defaults.
     * The fallback cases are saved right away.
     */
    public static CVCConfig load() {
        Path path = Services.PLATFORM.getConfigDir().resolve(CONFIG_FILE);
        if (Files.exists(path)) {
            try {
                CVCConfig config = loadConfigFile(path);
                // A null result falls through to the default instance below, which then overwrites
                // the empty file.
                if (config == null) {
                    // Empty JSON file deserializes to null
                } else {
                    Constants.LOG.info("Config loaded successfully");
                    return config;
                }
            } catch (JsonSyntaxException e) {
                // The corrupt file is moved aside first, so the later save of the recovered or
                // default config does not overwrite it.
                quarantineCorruptConfig(path, e);
                CVCConfig recovered = loadBackup(path);
                if (recovered != null) {
                    // Rewrites the main file from the backup contents so that the next start reads
                    // it directly.
                    recovered.save();
                    return recovered;
                }
                Constants.LOG.error("Config file is corrupted or has invalid JSON syntax, using defaults", e);
            } catch (IOException e) {
                // A read failure also falls through to defaults, which are then saved to the same
                // path.
                Constants.LOG.error("Failed to load config", e);
            }
        }
        // Migrations run with every field counted as present, so the defaults for enabledOnSelnora
        // and the empty trusted list are kept as they are.
        CVCConfig config = new CVCConfig();
        config.applyMigrations();
        config.save();
        return config;
    }

    private void applyMigrations() {
        // Used only for fresh defaults; treating both fields as present keeps their current
        // values.
        applyMigrations(ConfigFieldPresence.ALL_PRESENT);
    }

    /**
     * Values of 0 or below are treated as missing and replaced by the defaults, so a color of 0 or
     * a non-positive opacity, size or render distance never survives a load. The legacy extra-homes flag
     * turns both home slots on once and is then cleared, so a slot turned off later stays off.
     */
    private void applyMigrations(ConfigFieldPresence fieldPresence) {
        // Example: an old file with extra-homes true and home2 true, home3 false ends with both
        // slots true and the legacy flag false, so the next load cannot turn them on again.
        if (quickMenuExtraHomesEnabled && (!quickMenuHome2Enabled || !quickMenuHome3Enabled)) {
            quickMenuHome2Enabled = true;
            quickMenuHome3Enabled = true;
        }
        quickMenuExtraHomesEnabled = false;
        if (regionFillOpacity <= 0) regionFillOpacity = 0.15f;
        if (ownRegionColor == 0) ownRegionColor = 0xFF00FF00;
        if (memberRegionColor == 0) memberRegionColor = 0xFF00AAFF;
        if (otherRegionColor == 0) otherRegionColor = 0xFFFF5555;
        // All-zero selection values are treated as missing fields and restored to defaults.
        boolean selectionFieldsLikelyMissing = selectionSizeLimit <= 0
                && selectionColor == 0
                && selectionWarningColor == 0;
        if (selectionColor == 0) selectionColor = 0xFFCC00FF;
        if (selectionWarningColor == 0) selectionWarningColor = 0xFFFF0000;
        if (selectionSizeLimit <= 0) selectionSizeLimit = 50;
        if (selectionFieldsLikelyMissing) {
            showSelectionDimensions = true;
            selectionEnabled = true;
        }
        if (selectionBlockHighlightOpacity <= 0) selectionBlockHighlightOpacity = 0.3f;
        if (regionBlockHighlightOpacity <= 0) regionBlockHighlightOpacity = 0.25f;
        if (blockHighlightMaxSize <= 0) blockHighlightMaxSize = 30;
        if (blockHighlightRenderDistance <= 0) blockHighlightRenderDistance = 48;
        if (regionRenderDistance <= 0) regionRenderDistance = 256;
        // Gson fills List fields with its own list type (an ArrayList by default), so they are
        // swapped for copy-on-write lists that can be read while another thread changes them.
        savedEmotes = toThreadSafeList(savedEmotes);
        blockedPlayers = toThreadSafeList(blockedPlayers);
        // Only a missing key gives true; an explicit false in the file is kept.
        if (!fieldPresence.enabledOnSelnoraPresent()) {
            enabledOnSelnora = true;
        }
        // A missing key resets the list to empty. A present one is normalized, with duplicates and
        // rejected hosts dropped and order kept.
        additionalTrustedServers = normalizeTrustedServerList(
                fieldPresence.additionalTrustedServersPresent() ? additionalTrustedServers : List.of()
        );
    }

    public void save() {
        // Writes at once and logs failures, and cancels any deferred write so that the same state
        // is not written twice.
        synchronized (getSaveLock()) {
            dirty = true;
            cancelPendingSaveLocked();
            writeConfigLocked(true);
        }
    }

    /**
     * Each call cancels the previous pending save and schedules a new one 1000 ms out, so a burst
     * of setter calls ends in one write. After flushAndShutdown there is no scheduler to use, so
     * the write happens at once, and a failure is logged since nothing retries it.
     */
    private void markDirty() {
        synchronized (getSaveLock()) {
            dirty = true;
            cancelPendingSaveLocked();
            // After shutdown no scheduler remains, so the write happens synchronously on the
            // caller's thread.
            if (shutdown) {
                writeConfigLocked(true);
                return;
            }
            // The deferred task checks dirty again under the lock, so it does nothing if another
            // write already ran.
            pendingSave = getSaveScheduler().schedule(this::runDeferredSave, SAVE_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Writes only when something changed, and does not log a failed write; dirty stays true so a
     * later call can try again.
     */
    public void flushPending() {
        synchronized (getSaveLock()) {
            cancelPendingSaveLocked();
            if (dirty) {
                writeConfigLocked(false);
            }
        }
    }

    /**
     * Only the first call writes, logging a failed write, and stops the scheduler. The scheduler is
     * shut down outside the lock because a queued runDeferredSave needs that lock, and waiting up
     * to 2 seconds while holding it would keep that task blocked until the wait timed out.
     */
    public void flushAndShutdown() {
        ScheduledExecutorService schedulerToShutdown;
        synchronized (getSaveLock()) {
            if (shutdown) {
                return;
            }
            shutdown = true;
            cancelPendingSaveLocked();
            if (dirty) {
                writeConfigLocked(true);
            }
            // The reference is taken under the lock so that it matches the state seen when
            // shutdown was set.
            schedulerToShutdown = saveScheduler;
        }

        if (schedulerToShutdown != null) {
            schedulerToShutdown.shutdown();
            try {
                // Waits up to 2 seconds for a running task, then interrupts whatever is left.
                if (!schedulerToShutdown.awaitTermination(2, TimeUnit.SECONDS)) {
                    schedulerToShutdown.shutdownNow();
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // Getters / setters

    public int getToggleRegionsKey() { return toggleRegionsKey; }
    public void setToggleRegionsKey(int key) { toggleRegionsKey = key; markDirty(); }

    public int getQuickActionKey() { return quickActionKey; }
    public void setQuickActionKey(int key) { quickActionKey = key; markDirty(); }

    public int getOpenConfigKey() { return openConfigKey; }
    public void setOpenConfigKey(int key) { openConfigKey = key; markDirty(); }

    public int getHubKey() { return hubKey; }
    public void setHubKey(int key) { hubKey = key; markDirty(); }

    public int getSpawnKey() { return spawnKey; }
    public void setSpawnKey(int key) { spawnKey = key; markDirty(); }

    public String getSpawnCommand() { return spawnCommand; }
    public void setSpawnCommand(String cmd) { spawnCommand = cmd; markDirty(); }

    public int getHomeKey() { return homeKey; }
    public void setHomeKey(int key) { homeKey = key; markDirty(); }

    public boolean isRegionsEnabled() { return regionsEnabled; }
    public void setRegionsEnabled(boolean enabled) { regionsEnabled = enabled; markDirty(); }

    public boolean isRegionsVisible() { return regionsVisible; }
    public void setRegionsVisible(boolean visible) { regionsVisible = visible; markDirty(); }

    public boolean isShowOnlyMyRegions() { return showOnlyMyRegions; }
    public void setShowOnlyMyRegions(boolean show) { showOnlyMyRegions = show; markDirty(); }

    public boolean isRegionFillFaces() { return regionFillFaces; }
    public void setRegionFillFaces(boolean fill) { regionFillFaces = fill; markDirty(); }

    public float getRegionFillOpacity() { return regionFillOpacity; }
    /**
     * Example: 1.4 becomes 1.0 and -0.2 becomes 0.
     */
    public void setRegionFillOpacity(float opacity) { regionFillOpacity = Math.max(0, Math.min(1, opacity)); markDirty(); }

    public int getOwnRegionColor() { return ownRegionColor; }
    public void setOwnRegionColor(int color) { ownRegionColor = color; markDirty(); }

    public int getMemberRegionColor() { return memberRegionColor; }
    public void setMemberRegionColor(int color) { memberRegionColor = color; markDirty(); }

    public int getOtherRegionColor() { return otherRegionColor; }
    public void setOtherRegionColor(int color) { otherRegionColor = color; markDirty(); }

    public boolean isShowRegionLabels() { return showRegionLabels; }
    public void setShowRegionLabels(boolean show) { showRegionLabels = show; markDirty(); }

    public boolean isPollRegionsOnWalk() { return pollRegionsOnWalk; }
    public void setPollRegionsOnWalk(boolean poll) { pollRegionsOnWalk = poll; markDirty(); }

    public int getRegionPollDistance() { return regionPollDistance; }
    public void setRegionPollDistance(int dist) { regionPollDistance = dist; markDirty(); }

    public int getRegionRenderDistance() { return regionRenderDistance; }
    /**
     * Example: 2000 is stored as 1024 and 10 as 64.
     */
    public void setRegionRenderDistance(int distance) { regionRenderDistance = Math.max(64, Math.min(1024, distance)); markDirty(); }

    // Selection getters/setters

    public boolean isSelectionEnabled() { return selectionEnabled; }
    public void setSelectionEnabled(boolean enabled) { selectionEnabled = enabled; markDirty(); }

    public int getSelectionColor() { return selectionColor; }
    public void setSelectionColor(int color) { selectionColor = color; markDirty(); }

    public int getSelectionWarningColor() { return selectionWarningColor; }
    public void setSelectionWarningColor(int color) { selectionWarningColor = color; markDirty(); }

    public boolean isShowSelectionDimensions() { return showSelectionDimensions; }
    public void setShowSelectionDimensions(boolean show) { showSelectionDimensions = show; markDirty(); }

    public int getSelectionSizeLimit() { return selectionSizeLimit; }
    public void setSelectionSizeLimit(int limit) { selectionSizeLimit = limit; markDirty(); }

    public boolean isSelectionBlockHighlight() { return selectionBlockHighlight; }
    public void setSelectionBlockHighlight(boolean highlight) { selectionBlockHighlight = highlight; markDirty(); }

    public float getSelectionBlockHighlightOpacity() { return selectionBlockHighlightOpacity; }
    /**
     * Example: 0.05 becomes 0.1; the lower bound of 0.1 means this setter never stores 0.
     */
    public void setSelectionBlockHighlightOpacity(float opacity) { selectionBlockHighlightOpacity = Math.max(0.1f, Math.min(1f, opacity)); markDirty(); }

    public boolean isRegionBlockHighlight() { return regionBlockHighlight; }
    public void setRegionBlockHighlight(boolean highlight) { regionBlockHighlight = highlight; markDirty(); }

    public float getRegionBlockHighlightOpacity() { return regionBlockHighlightOpacity; }
    public void setRegionBlockHighlightOpacity(float opacity) { regionBlockHighlightOpacity = Math.max(0.1f, Math.min(1f, opacity)); markDirty(); }

    public int getBlockHighlightMaxSize() { return blockHighlightMaxSize; }
    /**
     * Clamped to 5..50; for example 80 becomes 50.
     */
    public void setBlockHighlightMaxSize(int size) { blockHighlightMaxSize = Math.max(5, Math.min(50, size)); markDirty(); }

    public int getBlockHighlightRenderDistance() { return blockHighlightRenderDistance; }
    /**
     * Clamped to 16..128; for example 8 becomes 16.
     */
    public void setBlockHighlightRenderDistance(int distance) { blockHighlightRenderDistance = Math.max(16, Math.min(128, distance)); markDirty(); }

    public boolean isQuickMenuHome2Enabled() { return quickMenuHome2Enabled; }
    public void setQuickMenuHome2Enabled(boolean enabled) { quickMenuHome2Enabled = enabled; markDirty(); }

    public boolean isQuickMenuHome3Enabled() { return quickMenuHome3Enabled; }
    public void setQuickMenuHome3Enabled(boolean enabled) { quickMenuHome3Enabled = enabled; markDirty(); }

    public String[] getQuickCommands() { return quickCommands; }
    public void setQuickCommands(String[] commands) { quickCommands = commands; markDirty(); }

    public String[] getChestShopCommands() { return chestShopCommands; }
    public String[] getRegionCommands() { return regionCommands; }

    public String[] getLwcCommands() { return lwcCommands; }

    public boolean isRankSmeltEnabled() { return rankSmeltEnabled; }
    public void setRankSmeltEnabled(boolean enabled) { rankSmeltEnabled = enabled; markDirty(); }

    public boolean isRankNsEnabled() { return rankNsEnabled; }
    public void setRankNsEnabled(boolean enabled) { rankNsEnabled = enabled; markDirty(); }

    public boolean isRankMasonEnabled() { return rankMasonEnabled; }
    public void setRankMasonEnabled(boolean enabled) { rankMasonEnabled = enabled; markDirty(); }

    public boolean isRankMushEnabled() { return rankMushEnabled; }
    public void setRankMushEnabled(boolean enabled) { rankMushEnabled = enabled; markDirty(); }

    public boolean isRankBrickEnabled() { return rankBrickEnabled; }
    public void setRankBrickEnabled(boolean enabled) { rankBrickEnabled = enabled; markDirty(); }

    public boolean isRankCarpEnabled() { return rankCarpEnabled; }
    public void setRankCarpEnabled(boolean enabled) { rankCarpEnabled = enabled; markDirty(); }

    public boolean isRankScubaEnabled() { return rankScubaEnabled; }
    public void setRankScubaEnabled(boolean enabled) { rankScubaEnabled = enabled; markDirty(); }

    public boolean isShowNotifications() { return showNotifications; }
    public void setShowNotifications(boolean show) { showNotifications = show; markDirty(); }

    public boolean isDebugMode() { return debugMode; }
    public void setDebugMode(boolean debug) { debugMode = debug; markDirty(); }

    public boolean isEnabledOnSelnora() { return enabledOnSelnora; }
    public void setEnabledOnSelnora(boolean enabled) {
        // An unchanged value neither bumps the revision nor schedules a write.
        if (enabledOnSelnora == enabled) return;
        enabledOnSelnora = enabled;
        bumpServerPolicyRevision();
        markDirty();
    }

    /**
     * Rises by one for each change to enabledOnSelnora or the trusted-server list, so callers
     * can compare two readings to detect a change.
     */
    public long getServerPolicyRevision() {
        // Returns 0 if the counter has not been created yet.
        return serverPolicyRevision != null ? serverPolicyRevision.get() : 0L;
    }

    /**
     * Returns a read-only view of the live list, so it follows later adds and removes without
     * being copied.
     */
    public List<String> getAdditionalTrustedServers() {
        if (additionalTrustedServers == null) {
            additionalTrustedServers = new CopyOnWriteArrayList<>();
        }
        return Collections.unmodifiableList(additionalTrustedServers);
    }

    /**
     * Returns false only when the host is rejected by normalization; a valid host that is already
     * in the list still returns true but changes nothing.
     */
    public boolean addAdditionalTrustedServer(String host) {
        if (additionalTrustedServers == null) {
            additionalTrustedServers = new CopyOnWriteArrayList<>();
        }
        String normalized = normalizeTrustedServer(host);
        if (normalized == null) return false;
        if (!additionalTrustedServers.contains(normalized)) {
            additionalTrustedServers.add(normalized);
            bumpServerPolicyRevision();
            markDirty();
        }
        return true;
    }

    public void removeAdditionalTrustedServer(String host) {
        if (additionalTrustedServers == null || host == null) {
            return;
        }

        // Only normalizeHost is applied here, not the wildcard and slash check, but stored entries
        // already passed that check, so such input simply matches nothing.
        String normalized = SelnoraSessionPolicy.normalizeHost(host);
        if (normalized != null && additionalTrustedServers.remove(normalized)) {
            bumpServerPolicyRevision();
            markDirty();
        }
    }

    public boolean isCommandAutoComplete() { return commandAutoComplete; }
    public void setCommandAutoComplete(boolean enabled) { commandAutoComplete = enabled; markDirty(); }

    public boolean isHideSelnoraMessages() { return hideSelnoraMessages; }
    public void setHideSelnoraMessages(boolean hide) { hideSelnoraMessages = hide; markDirty(); }

    public boolean isHideHolidayMessages() { return hideHolidayMessages; }
    public void setHideHolidayMessages(boolean hide) { hideHolidayMessages = hide; markDirty(); }

    // Blocked players

    public boolean isBlockPlayersEnabled() { return blockPlayersEnabled; }
    public void setBlockPlayersEnabled(boolean enabled) { blockPlayersEnabled = enabled; markDirty(); }

    public List<String> getBlockedPlayers() {
        if (blockedPlayers == null) {
            blockedPlayers = new CopyOnWriteArrayList<>();
        }
        return Collections.unmodifiableList(blockedPlayers);
    }

    /**
     * Example: "  Steve_1 " is trimmed, matches the pattern, and is stored as "steve_1"; "ab" (two
     * characters) returns false.
     */
    public boolean addBlockedPlayer(String name) {
        if (blockedPlayers == null) {
            blockedPlayers = new CopyOnWriteArrayList<>();
        }
        if (name == null) return false;
        String trimmed = name.trim();
        if (!BLOCKED_PLAYER_NAME_PATTERN.matcher(trimmed).matches()) {
            return false;
        }
        String normalized = trimmed.toLowerCase(Locale.ROOT);
        if (!blockedPlayers.contains(normalized)) {
            blockedPlayers.add(normalized);
            markDirty();
        }
        return true;
    }

    public void removeBlockedPlayer(String name) {
        if (blockedPlayers == null || name == null) return;
        // The pattern is not checked here; the name is only trimmed and lower-cased so that it
        // matches the stored form.
        String normalized = name.trim().toLowerCase(Locale.ROOT);
        if (blockedPlayers.remove(normalized)) {
            markDirty();
        }
    }

    public boolean isPlayerBlocked(String name) {
        // Null or blank names are never treated as blocked.
        if (blockedPlayers == null || name == null || name.isBlank()) return false;
        return blockedPlayers.contains(name.trim().toLowerCase(Locale.ROOT));
    }

    // Saved emotes

    public List<String> getSavedEmotes() {
        if (savedEmotes == null) {
            savedEmotes = new CopyOnWriteArrayList<>();
        }
        return Collections.unmodifiableList(savedEmotes);
    }

    /**
     * The newest emote goes first. Duplicates are matched by exact trimmed text, so the case of
     * letters matters, and blank input is ignored.
     */
    public void addSavedEmote(String emote) {
        if (savedEmotes == null) savedEmotes = new CopyOnWriteArrayList<>();
        String trimmed = emote.trim();
        if (trimmed.isEmpty() || savedEmotes.contains(trimmed)) return;
        savedEmotes.add(0, trimmed);
        markDirty();
    }

    public void removeEmote(int index) {
        // An out-of-range index is ignored and schedules no write.
        if (savedEmotes == null || index < 0 || index >= savedEmotes.size()) return;
        savedEmotes.remove(index);
        markDirty();
    }

    /** Converts ARGB int to float[4] in {r, g, b, a} order. */
    public static float[] colorToFloats(int color) {
        // Each channel is shifted down and masked to 0..255, then scaled to 0..1. Example:
        // 0xFF00AAFF gives r 0, g 170/255 ≈ 0.667, b 1, a 1.
        float a = ((color >> 24) & 0xFF) / 255f;
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        return new float[]{r, g, b, a};
    }

    /** Converts r, g, b, a float components to ARGB int. */
    public static int floatsToColor(float r, float g, float b, float a) {
        // Each component is scaled by 255 and truncated toward zero, not rounded. Example: g ≈
        // 0.667 gives 170.08, stored as 170, so the conversion above round-trips.
        int ai = (int)(a * 255) & 0xFF;
        int ri = (int)(r * 255) & 0xFF;
        int gi = (int)(g * 255) & 0xFF;
        int bi = (int)(b * 255) & 0xFF;
        return (ai << 24) | (ri << 16) | (gi << 8) | bi;
    }

    /**
     * Safe to call repeatedly: it fills only what is missing, and it creates a scheduler only
     * while not shut down.
     */
    private void initTransientState() {
        if (saveLock == null) {
            saveLock = new Object();
        }
        if (serverPolicyRevision == null) {
            serverPolicyRevision = new AtomicLong();
        }
        if (!shutdown && (saveScheduler == null || saveScheduler.isShutdown())) {
            // The daemon thread does not keep the JVM alive; pending writes rely on flushPending
            // or flushAndShutdown to be written.
            saveScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "CVC-ConfigSave");
                t.setDaemon(true);
                return t;
            });
        }
    }

    /**
     * Covers instances whose transient fields were never set, such as one built by Gson.
     */
    private Object getSaveLock() {
        if (saveLock == null) {
            initTransientState();
        }
        return saveLock;
    }

    /**
     * Recreates a missing or stopped scheduler only while not shut down; after shutdown, markDirty
     * writes directly and never reaches this.
     */
    private ScheduledExecutorService getSaveScheduler() {
        if (saveScheduler == null || saveScheduler.isShutdown()) {
            initTransientState();
        }
        return saveScheduler;
    }

    private void cancelPendingSaveLocked() {
        if (pendingSave != null && !pendingSave.isDone()) {
            // cancel(false) does not interrupt a task that has started. Such a task waits on the
            // lock held by the caller, then sees pendingSave cleared and dirty false after the
            // caller's write, and returns.
            pendingSave.cancel(false);
        }
        pendingSave = null;
    }

    private void runDeferredSave() {
        synchronized (getSaveLock()) {
            // The field is cleared first so that a later cancelPendingSaveLocked does not act on
            // this finished task.
            pendingSave = null;
            if (!dirty) {
                return;
            }
            writeConfigLocked(true);
        }
    }

    private void writeConfigLocked(boolean logFailures) {
        Path path = Services.PLATFORM.getConfigDir().resolve(CONFIG_FILE);
        try {
            // The caller must hold saveLock. RuntimeException is also caught so that a Gson
            // serialization error leaves dirty set instead of escaping to a setter or the
            // scheduler thread.
            JsonFileHelper.writeJsonWithBackup(path, GSON, this);
            dirty = false;
        } catch (IOException | RuntimeException e) {
            dirty = true;
            if (logFailures) {
                Constants.LOG.error("Failed to save config", e);
            }
        }
    }

    private void bumpServerPolicyRevision() {
        // Creates the counter for instances whose transient state was never set up.
        if (serverPolicyRevision == null) {
            initTransientState();
        }
        serverPolicyRevision.incrementAndGet();
    }

    private static List<String> toThreadSafeList(List<String> values) {
        if (values == null) {
            return new CopyOnWriteArrayList<>();
        }
        // An existing copy-on-write list is reused as it is; any other list is copied.
        return values instanceof CopyOnWriteArrayList ? values : new CopyOnWriteArrayList<>(values);
    }

    private static List<String> normalizeTrustedServerList(List<String> values) {
        // A LinkedHashSet drops duplicates that appear after normalization and keeps the position
        // where each first appeared.
        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        if (values != null) {
            for (String value : values) {
                String normalizedValue = normalizeTrustedServer(value);
                if (normalizedValue != null) {
                    normalized.add(normalizedValue);
                }
            }
        }
        return new CopyOnWriteArrayList<>(normalized);
    }

    private static String normalizeTrustedServer(String host) {
        String normalized = SelnoraSessionPolicy.normalizeHost(host);
        if (normalized == null) {
            return null;
        }
        // A normalized host that contains '*', '/' or a space is rejected, as is any host that
        // normalizeHost returns null for.
        if (normalized.contains("*") || normalized.contains("/") || normalized.indexOf(' ') >= 0) {
            return null;
        }
        return normalized;
    }

    private static void quarantineCorruptConfig(Path path, JsonSyntaxException e) {
        try {
            // The file name of the path returned by quarantineCorruptFile goes into the log; if
            // quarantining fails, both errors are logged and loading goes on.
            Path quarantined = JsonFileHelper.quarantineCorruptFile(path);
            Constants.LOG.error("Config file is corrupted or has invalid JSON syntax; quarantined to {}",
                    quarantined.getFileName(), e);
        } catch (IOException ioException) {
            Constants.LOG.error("Config file is corrupted or has invalid JSON syntax, and quarantine failed", e);
            Constants.LOG.error("Failed to quarantine corrupt config file", ioException);
        }
    }

    private static CVCConfig loadBackup(Path configPath) {
        Path backupPath = JsonFileHelper.backupPath(configPath);
        if (!Files.exists(backupPath)) {
            return null;
        }

        try {
            // Goes through the same parse and migration steps as the main file.
            CVCConfig config = loadConfigFile(backupPath);
            if (config != null) {
                Constants.LOG.warn("Loaded configuration from backup {}", backupPath.getFileName());
            }
            return config;
        } catch (IOException | JsonSyntaxException ex) {
            Constants.LOG.error("Failed to load configuration backup {}", backupPath.getFileName(), ex);
            return null;
        }
    }

    private static CVCConfig loadConfigFile(Path path) throws IOException {
        // ConfigFieldPresence parses the text first, so invalid JSON raises JsonSyntaxException
        // before Gson binds any fields, and load handles it by quarantining the file.
        String json = Files.readString(path);
        ConfigFieldPresence fieldPresence = ConfigFieldPresence.fromJson(json);
        CVCConfig config = GSON.fromJson(json, CVCConfig.class);
        if (config == null) {
            return null;
        }
        // Rebuilds the transient state that Gson left out before migrations or setters use the
        // lock, scheduler or counter.
        config.initTransientState();
        config.applyMigrations(fieldPresence);
        return config;
    }

    /**
     * Records whether the raw JSON contained the two keys whose absence must be told apart from a
     * stored value, since Gson leaves a missing key at its field default.
     */
    private record ConfigFieldPresence(boolean enabledOnSelnoraPresent,
                                       boolean additionalTrustedServersPresent) {
        private static final ConfigFieldPresence ALL_PRESENT = new ConfigFieldPresence(true, true);

        private static ConfigFieldPresence fromJson(String json) {
            JsonElement parsed = JsonParser.parseString(json);
            // A root that is not a JSON object counts as having neither key.
            JsonObject root = parsed != null && parsed.isJsonObject()
                    ? parsed.getAsJsonObject()
                    : new JsonObject();
            return new ConfigFieldPresence(
                    root.has("enabledOnSelnora"),
                    root.has("additionalTrustedServers")
            );
        }
    }
}
