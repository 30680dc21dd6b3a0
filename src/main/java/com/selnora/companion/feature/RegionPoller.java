package com.selnora.companion.feature;

import com.selnora.companion.CommonClass;
import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatHandler;
import com.selnora.companion.chat.correlate.CompletedResponse;
import com.selnora.companion.chat.correlate.RequestHandle;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.data.Region;
import com.selnora.companion.data.RegionManager;
import com.selnora.companion.util.ClientCommandSender;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Automatically polls {@code /rg i} while walking when enabled.
 *
 * Behavior:
 * - At most one poll request at a time.
 * - Tracks session-local position state and never persists to config.
 * - Backs off after no-region and/or blocked permissions in the current dimension.
 * - For MULTIPLE results, queues the overlapping region ids and sends
 *   {@code /rg i <id>} for each one in turn until the queue is empty.
 */
public final class RegionPoller {
    /**
     * Created lazily by getInstance and kept for the session; reset() clears its state rather than
     * replacing it.
     */
    private static RegionPoller instance;

    // ---- Poll rate-limits (session-local) ----
    private static final long POLL_COOLDOWN_MS = 5_000; // absolute minimum
    /**
     * An in-flight request older than this ends as timed out, which tick() treats like a no-region
     * answer.
     */
    private static final long POLL_TIMEOUT_MS = 2_500;
    /**
     * This is much shorter than POLL_COOLDOWN_MS so a queue of several ids drains quickly.
     */
    private static final long QUEUED_POLL_COOLDOWN_MS = 600; // small throttle for /rg i <id> queue

    // ---- Distance thresholds (in blocks) ----
    private static final double NO_REGION_BACKOFF_DISTANCE_BLOCKS = 16.0;

    // ---- Error backoffs ----
    // Permission denial: 5 minutes (per-dimension)
    private static final long NO_PERMISSION_BACKOFF_MS = 5L * 60L * 1000L;

    private BlockPos lastPolledPos;
    /**
     * This equals lastPolledPos only when that poll answered NO_REGION or timed out. The next
     * walking poll then needs at least NO_REGION_BACKOFF_DISTANCE_BLOCKS of movement.
     */
    private BlockPos lastNoRegionPos;
    private long lastPollTimeMs;

    /**
     * The value is checked with > 0, so 0 must mean that no backoff is active.
     */
    private long permissionDeniedUntilMs; // epoch ms; 0 = no backoff
    private String permissionDeniedDimension;

    /**
     * Ids for follow-up "/rg i <id>" lookups. While this is non-empty, walking polls, the cooldown
     * and the permission backoff are all skipped.
     */
    private final ArrayDeque<String> queuedRegionInfoIds = new ArrayDeque<>();
    private long lastQueuedSendTimeMs = 0L;

    /**
     * Can be replaced through setServerInteractionAllowedSupplier. reset() restores this default.
     */
    private BooleanSupplier serverInteractionAllowedSupplier = RegionPoller::isAutomaticServerInteractionAllowed;

    // Single-flight polling
    private boolean polling;
    private long pollStartTimeMs;
    private Optional<RequestHandle> currentHandle = Optional.empty();

    private RegionPoller() {
    }

    /**
     * Get the singleton RegionPoller instance.
     */
    public static RegionPoller getInstance() {
        if (instance == null) {
            instance = new RegionPoller();
        }
        return instance;
    }

    /**
     * Tick the poller.
     * Polls when the player has moved significant distance.
     *
     * @param mc     Minecraft client
     * @param config Configuration
     */
    public void tick(Minecraft mc, CVCConfig config) {
        if (mc == null || mc.player == null) {
            return;
        }

        if (!prepareAutomaticTick(config)) {
            return;
        }

        if (mc.getConnection() == null) {
            return; // Not in a world
        }

        // Skip single-player local worlds.
        if (mc.hasSingleplayerServer()) {
            return;
        }

        long now = System.currentTimeMillis();

        // Queued lookups take priority. Each one is sent only after the previous one resolves and
        // QUEUED_POLL_COOLDOWN_MS has passed.
        if (!queuedRegionInfoIds.isEmpty()) {
            PollResolution resolution = resolvePolling(now, POLL_TIMEOUT_MS);
            if (resolution.stillWaiting()) {
                return;
            }

            // A queued lookup can answer MULTIPLE again. Its new ids are appended, and any id
            // still in the queue is skipped.
            if (resolution.completed() != null
                    && resolution.completed().regionOutcome() == ChatHandler.RegionInfoResponse.MULTIPLE) {
                handleMultipleRegionResponse(resolution.completed());
            }

            if (now - lastQueuedSendTimeMs < QUEUED_POLL_COOLDOWN_MS) {
                return;
            }

            String next = queuedRegionInfoIds.pollFirst();
            if (next == null || next.isBlank()) {
                return;
            }

            lastQueuedSendTimeMs = now;
            // This also restarts the walking cooldown, so the first walking poll comes 5000 ms
            // after the last queued send.
            lastPollTimeMs = now;
            polling = true;
            pollStartTimeMs = now;
            // If no handle is returned, polling stays true until POLL_TIMEOUT_MS expires.
            currentHandle = ClientCommandSender.sendTrackedCommandForHandle(mc, "rg i " + next);
            return;
        }

        // If a poll is already in-flight, check for timeout.
        PollResolution resolution = resolvePolling(now, POLL_TIMEOUT_MS);
        if (resolution.stillWaiting()) {
            return;
        }

        // This placeholder dimension still keys the permission backoff, but it disables the local
        // region lookup below.
        String currentDimension = mc.level != null
                ? mc.level.dimension().location().toString()
                : Region.UNKNOWN_DIMENSION;

        // Handle completed poll response (inferred from chat output)
        if (resolution.completed() != null) {
            ChatHandler.RegionInfoResponse response = resolution.completed().regionOutcome();

            if (response == ChatHandler.RegionInfoResponse.NO_REGION) {
                lastNoRegionPos = lastPolledPos;
            } else if (response == ChatHandler.RegionInfoResponse.HAS_BOUNDS) {
                lastNoRegionPos = null;
            } else if (response == ChatHandler.RegionInfoResponse.MULTIPLE) {
                handleMultipleRegionResponse(resolution.completed());
            } else if (response == ChatHandler.RegionInfoResponse.NO_PERMISSION) {
                // The backoff is tied to this dimension: 300000 ms from now, or until the player
                // changes dimension.
                permissionDeniedUntilMs = now + NO_PERMISSION_BACKOFF_MS;
                permissionDeniedDimension = currentDimension;
                Constants.LOG.debug(
                        "[CVC] Region polling paused ({}min): no permission in {}",
                        NO_PERMISSION_BACKOFF_MS / 60_000,
                        currentDimension);
            }
        } else if (resolution.timedOut()) {
            // Treat a timeout like a no-region response.
            lastNoRegionPos = lastPolledPos;
        }

        // If permission-backoff is active, skip polling until it expires.
        if (permissionDeniedUntilMs > 0) {
            // A different dimension may grant permission, so the backoff is dropped at once
            // instead of waiting.
            if (permissionDeniedDimension != null && !permissionDeniedDimension.equals(currentDimension)) {
                // New dimension - retry
                clearPermissionBackoff();
            } else if (now < permissionDeniedUntilMs) {
                return;
            } else {
                // Retry
                clearPermissionBackoff();
            }
        }

        // Hard cooldown guard (absolute minimum)
        if (now - lastPollTimeMs < POLL_COOLDOWN_MS) {
            // This counts from the last poll of any kind. For example, a poll at 10000 blocks
            // walking polls until 15000.
            return;
        }

        // Defer automatic walking polls while a live player region request is pending.
        if (ChatHandler.hasLivePlayerRegionPending()) {
            return;
        }

        BlockPos currentPos = mc.player.blockPosition();

        // If we're already inside a region known locally, skip walking-triggered polls.
        RegionManager regionManager = CommonClass.getRegionManager();
        // Walking polls are skipped while a locally known region already contains the player.
        if (regionManager != null && !Region.UNKNOWN_DIMENSION.equals(currentDimension)) {
            Optional<?> known = regionManager.getRegionAt(
                    currentPos.getX(),
                    currentPos.getY(),
                    currentPos.getZ(),
                    currentDimension);
            if (known.isPresent()) {
                return;
            }
        }

        // Check distance threshold
        if (lastPolledPos != null) {
            double distance = distance(lastPolledPos, currentPos);

            double requiredDistance = config.getRegionPollDistance();
            // For example, with a configured distance of 4 after a no-region answer here, 16
            // blocks are required.
            if (lastNoRegionPos != null && lastPolledPos.equals(lastNoRegionPos)) {
                requiredDistance = Math.max(requiredDistance, NO_REGION_BACKOFF_DISTANCE_BLOCKS);
            }

            if (distance < requiredDistance) {
                return; // Not enough movement
            }
        }

        // Trigger poll: /rg i
        lastPolledPos = currentPos;
        lastPollTimeMs = now;
        polling = true;
        pollStartTimeMs = now;
        currentHandle = ClientCommandSender.sendTrackedCommandForHandle(mc, "rg i");
        Constants.LOG.debug("[CVC] Polling region info at {}", currentPos);
    }

    /**
     * Force a poll immediately, ignoring distance threshold.
     *
     * @param mc Minecraft client
     */
    public void pollNow(Minecraft mc) {
        // Skips the config toggles, cooldown, distance, backoff and queue. Any in-flight handle is
        // replaced.
        if (mc == null || mc.player == null || mc.getConnection() == null) {
            return;
        }
        if (mc.hasSingleplayerServer()) {
            return;
        }

        if (!beginImmediatePoll(mc.player.blockPosition(), System.currentTimeMillis())) {
            return;
        }

        currentHandle = ClientCommandSender.sendTrackedCommandForHandle(mc, "rg i");
    }

    /**
     * Marks a poll as started without sending anything. It returns false when no position is given
     * or server interaction is refused.
     */
    boolean beginImmediatePoll(BlockPos currentPos, long now) {
        if (currentPos == null || !serverInteractionAllowedSupplier.getAsBoolean()) {
            return false;
        }

        lastPolledPos = currentPos;
        lastPollTimeMs = now;
        polling = true;
        pollStartTimeMs = now;
        return true;
    }

    /**
     * Reset the poller state.
     */
    public void reset() {
        lastPolledPos = null;
        lastNoRegionPos = null;
        lastPollTimeMs = 0;
        polling = false;
        pollStartTimeMs = 0;
        currentHandle = Optional.empty();
        queuedRegionInfoIds.clear();
        lastQueuedSendTimeMs = 0;
        serverInteractionAllowedSupplier = RegionPoller::isAutomaticServerInteractionAllowed;
        clearPermissionBackoff();
    }

    boolean prepareAutomaticTick(CVCConfig config) {
        // A disabled config only stops this tick. In-flight and queued state is cancelled only
        // when the supplier refuses.
        if (config == null || !config.isRegionsEnabled() || !config.isPollRegionsOnWalk()) {
            return false;
        }

        if (!serverInteractionAllowedSupplier.getAsBoolean()) {
            // Drops the in-flight tracking and the queue, but keeps the positions, lastPollTimeMs
            // and the permission backoff.
            cancelAutomaticPolling();
            return false;
        }

        return true;
    }

    void setServerInteractionAllowedSupplier(BooleanSupplier serverInteractionAllowedSupplier) {
        this.serverInteractionAllowedSupplier = serverInteractionAllowedSupplier != null
                ? serverInteractionAllowedSupplier
                : RegionPoller::isAutomaticServerInteractionAllowed;
    }

    private void clearPermissionBackoff() {
        permissionDeniedUntilMs = 0;
        permissionDeniedDimension = null;
    }

    private void cancelAutomaticPolling() {
        polling = false;
        pollStartTimeMs = 0;
        currentHandle = Optional.empty();
        queuedRegionInfoIds.clear();
        lastQueuedSendTimeMs = 0;
    }

    private Optional<CompletedResponse> pollCurrentHandle() {
        return currentHandle.flatMap(RequestHandle::poll);
    }

    /**
     * Outcome of resolving the in-flight poll for one tick.
     */
    record PollResolution(boolean stillWaiting, CompletedResponse completed, boolean timedOut) {
    }

    // Resolves polling state for this tick and clears it when complete or timed out.
    PollResolution resolvePolling(long now, long timeoutMs) {
        if (!polling) {
            return new PollResolution(false, null, false);
        }

        Optional<CompletedResponse> completed = pollCurrentHandle();
        if (completed.isPresent()) {
            polling = false;
            pollStartTimeMs = 0;
            return new PollResolution(false, completed.get(), false);
        }

        // A zero start time never times out. The comparison is strict: started at 1000 with a 2500
        // timeout, a poll is still waiting at 3500 and times out at 3501.
        if (pollStartTimeMs > 0 && (now - pollStartTimeMs) > timeoutMs) {
            polling = false;
            pollStartTimeMs = 0;
            return new PollResolution(false, null, true);
        }

        return new PollResolution(true, null, false);
    }

    private void enqueueRegionInfoIds(List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }

        // Seeded with the ids already queued, so repeats across responses and within one list are
        // skipped after trimming.
        HashSet<String> seen = new HashSet<>(queuedRegionInfoIds);
        for (String id : ids) {
            if (id == null) {
                continue;
            }

            String cleaned = id.trim();
            if (cleaned.isEmpty() || !seen.add(cleaned)) {
                continue;
            }

            queuedRegionInfoIds.addLast(cleaned);
        }
    }

    void handleMultipleRegionResponse(CompletedResponse response) {
        List<String> candidates = response != null
                ? response.overlapCandidates()
                : List.of();
        if (candidates == null || candidates.isEmpty()) {
            return;
        }
        enqueueRegionInfoIds(candidates);
    }

    /**
     * Calculate the 3D distance between two block positions.
     */
    private static double distance(BlockPos a, BlockPos b) {
        // Widened to long so the subtraction and squaring cannot overflow int.
        long dx = (long) b.getX() - a.getX();
        long dy = (long) b.getY() - a.getY();
        long dz = (long) b.getZ() - a.getZ();
        // For example, from (0,64,0) to (3,64,4) the distance is 5.0.
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static boolean isAutomaticServerInteractionAllowed() {
        return CommonClass.isServerInteractionAllowed();
    }
}
