/*
 * Tracks, for each quick rank, whether the server reports it enabled, disabled or unsupported, and
 * keeps enabled or disabled answers in a JSON file in the config directory across restarts. Each
 * call to tick resets session data when a server connection starts or ends. While automatic
 * interaction is allowed, tick also sends at most one queued status command at a time, spaced by a
 * minimum gap and abandoned after a timeout. Server answers and explicit toggles come in through
 * the record and note methods, which set states, free the awaited probe or queue a follow-up
 * probe. Public methods synchronize on the instance, and uiRevision grows whenever a shown state
 * changes.
 */
package com.selnora.companion.feature.rank;

import com.selnora.companion.CommonClass;
import com.selnora.companion.Constants;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.gui.util.CommandHelper;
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
import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;

public class QuickRankStateManager {

    private static final String STATE_FILE = "selnora-companion-rank-states.json";

    public enum RankState {
        UNKNOWN,
        ENABLED,
        DISABLED,
        UNSUPPORTED
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type STORED_TYPE = new TypeToken<Map<String, String>>() {}.getType();
    /**
     * Minimum milliseconds between two probe sends.
     */
    private static final long PROBE_GAP_MS = 650L;
    /**
     * How long an awaited probe blocks further sends before tick drops it.
     */
    private static final long PROBE_TIMEOUT_MS = 2500L;
    /**
     * Delay before re-probing a rank after an explicit toggle command.
     */
    private static final long VERIFY_DELAY_MS = 300L;

    /**
     * Every rank has an entry from construction on, defaulting to UNKNOWN.
     */
    private final EnumMap<QuickRank, RankState> states = new EnumMap<>(QuickRank.class);
    /**
     * Ranks whose state was confirmed during the current connection; resetSession empties it.
     */
    private final EnumSet<QuickRank> sessionSyncedRanks = EnumSet.noneOf(QuickRank.class);
    /**
     * Mirrors the contents of probeQueue so queueProbe can reject duplicates without scanning;
     * each rank sits in the queue at most once.
     */
    private final EnumSet<QuickRank> queuedRanks = EnumSet.noneOf(QuickRank.class);
    /**
     * Earliest wall-clock time each queued rank may be sent; 0 means as soon as the gap allows.
     */
    private final EnumMap<QuickRank, Long> queuedReadyAtMs = new EnumMap<>(QuickRank.class);
    private final ArrayDeque<QuickRank> probeQueue = new ArrayDeque<>();
    private final Path statePath = Services.PLATFORM.getConfigDir().resolve(STATE_FILE);
    private final BooleanSupplier serverInteractionAllowedSupplier;

    /**
     * Rank whose status command was sent and whose answer is still awaited, or null when none is.
     */
    private QuickRank inFlightProbe;
    private long inFlightProbeSentAtMs;
    private long lastProbeSentAtMs;
    private boolean wasConnectedToServer;
    private boolean wasServerInteractionAllowed;
    /**
     * True only while a save attempt has not yet succeeded, so flushPending can retry it.
     */
    private boolean dirty;
    private long uiRevision;

    public QuickRankStateManager() {
        this(QuickRankStateManager::isAutomaticServerInteractionAllowed);
    }

    /**
     * A null gate falls back to the CommonClass check. All ranks are set to UNKNOWN before load,
     * so ranks absent from the file stay UNKNOWN.
     */
    QuickRankStateManager(BooleanSupplier serverInteractionAllowedSupplier) {
        this.serverInteractionAllowedSupplier = serverInteractionAllowedSupplier != null
                ? serverInteractionAllowedSupplier
                : QuickRankStateManager::isAutomaticServerInteractionAllowed;
        for (QuickRank rank : QuickRank.values()) {
            this.states.put(rank, RankState.UNKNOWN);
        }
        load();
    }

    public synchronized RankState getState(QuickRank rank) {
        return this.states.getOrDefault(rank, RankState.UNKNOWN);
    }

    public synchronized long getUiRevision() {
        return this.uiRevision;
    }

    public synchronized void requestRefreshForConfiguredRanks(CVCConfig config) {
        if (config == null) {
            return;
        }
        for (QuickRank rank : QuickRank.values()) {
            if (!rank.isEnabledInConfig(config)) {
                continue;
            }
            // Because sessionSyncedRanks starts empty each session, even a rank loaded as ENABLED
            // from disk gets probed once per connection.
            if (!this.sessionSyncedRanks.contains(rank) || getState(rank) == RankState.UNKNOWN) {
                queueProbe(rank, false, 0L);
            }
        }
    }

    /**
     * UNKNOWN or DISABLED sends the enable command and ENABLED sends the disable command. Nothing
     * is sent and false is returned outside a world or for an UNSUPPORTED rank; the stored state
     * is not changed here.
     */
    public synchronized boolean requestToggle(Minecraft client, QuickRank rank, boolean addToHistory) {
        if (client == null || client.getConnection() == null || client.player == null) {
            return false;
        }

        RankState current = getState(rank);
        if (current == RankState.UNSUPPORTED) {
            return false;
        }
        boolean enable = current != RankState.ENABLED;
        CommandHelper.execute(client, rank.getToggleCommand(enable), addToHistory);
        return true;
    }

    /**
     * Records the toggled state and persists it at once, then schedules a verification probe
     * VERIFY_DELAY_MS later; if the rank is already queued, queueProbe keeps the earlier ready
     * time.
     */
    public synchronized void noteExplicitToggleCommand(QuickRank rank, boolean enabled) {
        setState(rank, enabled ? RankState.ENABLED : RankState.DISABLED, true);
        this.sessionSyncedRanks.add(rank);
        queueProbe(rank, false, System.currentTimeMillis() + VERIFY_DELAY_MS);
    }

    public synchronized void recordAuthoritativeState(QuickRank rank, boolean enabled) {
        setState(rank, enabled ? RankState.ENABLED : RankState.DISABLED, true);
        this.sessionSyncedRanks.add(rank);
        // Only an answer for the awaited rank frees the in-flight slot; an answer for another rank
        // updates its state but the current probe keeps waiting.
        if (rank == this.inFlightProbe) {
            this.inFlightProbe = null;
            this.inFlightProbeSentAtMs = 0L;
        }
    }

    /**
     * UNSUPPORTED is never written by save and resetSession turns it back to UNKNOWN, so it lasts
     * only for the current connection. Pending probes for the rank are dropped as well.
     */
    public synchronized void recordCommandUnsupported(QuickRank rank) {
        if (rank == null) {
            return;
        }

        setState(rank, RankState.UNSUPPORTED, true);
        this.sessionSyncedRanks.add(rank);
        if (rank == this.inFlightProbe) {
            this.inFlightProbe = null;
            this.inFlightProbeSentAtMs = 0L;
        }
        // Removing from the deque is a linear scan, so it is done only when the set shows the rank
        // is queued.
        if (this.queuedRanks.remove(rank)) {
            this.probeQueue.remove(rank);
        }
        this.queuedReadyAtMs.remove(rank);
    }

    public synchronized void tick(CVCConfig config) {
        boolean connected = Services.PLATFORM.isConnectedToServer();
        long now = System.currentTimeMillis();

        // Session data is reset once, on the transition from connected to disconnected.
        if (!connected) {
            if (this.wasConnectedToServer) {
                resetSession();
            }
            this.wasConnectedToServer = false;
            this.wasServerInteractionAllowed = false;
            return;
        }

        if (!this.wasConnectedToServer) {
            resetSession();
            this.wasConnectedToServer = true;
        }

        boolean serverInteractionAllowed = this.serverInteractionAllowedSupplier.getAsBoolean();
        // Pending probes are dropped rather than paused; when interaction is allowed again, the
        // branch below requeues every configured rank.
        if (!serverInteractionAllowed) {
            clearPendingAutomaticProbeState();
            this.wasServerInteractionAllowed = false;
            return;
        }

        if (!this.wasServerInteractionAllowed) {
            requestRefreshForConfiguredRanks(config);
            this.wasServerInteractionAllowed = true;
        }

        if (this.inFlightProbe != null) {
            // Example: a probe sent at 1000 still blocks at 3500 (2500 is not over the timeout)
            // and is dropped at 3501.
            if (now - this.inFlightProbeSentAtMs <= PROBE_TIMEOUT_MS) {
                return;
            }
            Constants.LOG.debug("[CVC-Ranks] Timed out waiting for {} status response", this.inFlightProbe.getBareCommand());
            this.inFlightProbe = null;
            this.inFlightProbeSentAtMs = 0L;
        }

        // Example: with the last send at 1000, the next send can happen no earlier than 1650.
        if (now - this.lastProbeSentAtMs < PROBE_GAP_MS) {
            return;
        }

        // Bounding the loop by the starting size visits each entry at most once per tick, since
        // entries that are not yet ready are re-added at the back. Entries for ranks disabled in
        // the config, or any entry when config is null, are discarded.
        int remaining = this.probeQueue.size();
        while (remaining-- > 0 && !this.probeQueue.isEmpty()) {
            QuickRank next = this.probeQueue.removeFirst();
            this.queuedRanks.remove(next);
            long readyAt = this.queuedReadyAtMs.getOrDefault(next, 0L);
            this.queuedReadyAtMs.remove(next);
            if (config == null || !next.isEnabledInConfig(config)) {
                continue;
            }

            if (readyAt > now) {
                queueProbe(next, false, readyAt);
                continue;
            }

            // The loop stops after the first ready rank whether or not the send succeeds. When it
            // fails, that rank has already left the queue and is not marked in flight.
            if (Services.PLATFORM.sendChatCommand(next.getBareCommand())) {
                this.inFlightProbe = next;
                this.inFlightProbeSentAtMs = now;
                this.lastProbeSentAtMs = now;
                Constants.LOG.debug("[CVC-Ranks] Probing {} status", next.getBareCommand());
            }
            return;
        }
    }

    /**
     * UNSUPPORTED states revert to UNKNOWN so they are probed again, while ENABLED and DISABLED
     * are kept; uiRevision moves only if a state actually changed.
     */
    public synchronized void resetSession() {
        this.sessionSyncedRanks.clear();
        clearPendingAutomaticProbeState();
        this.wasServerInteractionAllowed = false;
        boolean changed = false;
        for (QuickRank rank : QuickRank.values()) {
            if (this.states.getOrDefault(rank, RankState.UNKNOWN) == RankState.UNSUPPORTED) {
                this.states.put(rank, RankState.UNKNOWN);
                changed = true;
            }
        }
        if (changed) {
            this.uiRevision++;
        }
    }

    private void clearPendingAutomaticProbeState() {
        this.queuedRanks.clear();
        this.queuedReadyAtMs.clear();
        this.probeQueue.clear();
        this.inFlightProbe = null;
        this.inFlightProbeSentAtMs = 0L;
        // Zeroing the last send time lets the first probe after a reset go out without waiting for
        // the gap.
        this.lastProbeSentAtMs = 0L;
    }

    /**
     * priority puts the rank at the front, though every call here passes false. For an already
     * queued rank the earlier ready time wins, so an entry with 5000 requeued with 0 becomes
     * sendable at once.
     */
    private void queueProbe(QuickRank rank, boolean priority, long readyAtMs) {
        if (rank == null) {
            return;
        }
        if (this.queuedRanks.contains(rank)) {
            Long existingReadyAt = this.queuedReadyAtMs.get(rank);
            if (existingReadyAt == null || readyAtMs < existingReadyAt) {
                this.queuedReadyAtMs.put(rank, readyAtMs);
            }
            return;
        }

        if (priority) {
            this.probeQueue.addFirst(rank);
        } else {
            this.probeQueue.addLast(rank);
        }
        this.queuedRanks.add(rank);
        this.queuedReadyAtMs.put(rank, readyAtMs);
    }

    /**
     * uiRevision moves only on a real change, but persist saves even when the value is the same.
     */
    private void setState(QuickRank rank, RankState state, boolean persist) {
        RankState previous = this.states.getOrDefault(rank, RankState.UNKNOWN);
        this.states.put(rank, state);
        if (previous != state) {
            this.uiRevision++;
        }
        if (persist) {
            save();
        }
    }

    /**
     * Keys are bare commands. Unknown commands are skipped and unrecognized state names become
     * UNKNOWN. Corrupt JSON is quarantined and I/O errors are logged; either way the affected
     * ranks stay UNKNOWN.
     */
    private void load() {
        if (!Files.exists(this.statePath)) {
            return;
        }

        try {
            Map<String, String> stored = JsonFileHelper.readJson(this.statePath, GSON, STORED_TYPE);
            if (stored == null || stored.isEmpty()) {
                return;
            }
            for (Map.Entry<String, String> entry : stored.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                QuickRank rank = QuickRank.fromBareCommand(entry.getKey()).orElse(null);
                if (rank == null) {
                    continue;
                }
                try {
                    this.states.put(rank, RankState.valueOf(entry.getValue()));
                } catch (IllegalArgumentException ignored) {
                    this.states.put(rank, RankState.UNKNOWN);
                }
            }
        } catch (JsonParseException e) {
            quarantineCorruptStateFile(e);
        } catch (IOException e) {
            Constants.LOG.error("Failed to load quick rank state cache", e);
        }
    }

    /**
     * Writes only ENABLED and DISABLED entries. dirty is set before the write and cleared only
     * after it succeeds, so a failed save is retried by flushPending.
     */
    private void save() {
        Map<String, String> stored = new HashMap<>();
        for (Map.Entry<QuickRank, RankState> entry : this.states.entrySet()) {
            if (entry.getValue() == RankState.UNKNOWN || entry.getValue() == RankState.UNSUPPORTED) {
                continue;
            }
            stored.put(entry.getKey().getBareCommand(), entry.getValue().name());
        }
        this.dirty = true;
        try {
            JsonFileHelper.writeJson(this.statePath, GSON, stored);
            this.dirty = false;
        } catch (IOException | RuntimeException e) {
            Constants.LOG.error("Failed to save quick rank state cache", e);
        }
    }

    public synchronized void flushPending() {
        if (this.dirty) {
            save();
        }
    }

    public synchronized void flushAndShutdown() {
        flushPending();
    }

    /**
     * The corrupt file is moved aside through the helper, and in-memory states remain as the
     * constructor set them.
     */
    private void quarantineCorruptStateFile(JsonParseException e) {
        try {
            Path quarantined = JsonFileHelper.quarantineCorruptFile(this.statePath);
            Constants.LOG.error("Quick rank state cache is corrupted; quarantined to {} and continuing with empty state", quarantined.getFileName(), e);
        } catch (IOException ioException) {
            Constants.LOG.error("Quick rank state cache is corrupted and could not be quarantined; continuing with empty state", e);
            Constants.LOG.error("Failed to quarantine corrupt quick rank state cache", ioException);
        }
    }

    private static boolean isAutomaticServerInteractionAllowed() {
        return CommonClass.isServerInteractionAllowed();
    }
}
