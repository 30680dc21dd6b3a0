/*
 * Tracks outstanding requests so that incoming responses can be matched to whoever sent them.
 * enqueue appends to a per-key FIFO queue and returns a handle, the attribute methods remove the
 * oldest entry, and the has/count methods only inspect. Each locked operation first purges entries
 * older than ttlMs by the injected clock, so an expired request is never attributed or counted.
 * Separately, two volatile timestamps record the last mod and player command sends and are read
 * outside the lock.
 */
package com.selnora.companion.chat.correlate;

import com.selnora.companion.Constants;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.LongSupplier;

public final class PendingRequestRegistry {

    /**
     * Sixty seconds.
     */
    public static final long DEFAULT_TTL_MS = 60_000L;

    /**
     * Source of every send time and expiry check; values are only ever subtracted, so only
     * differences matter.
     */
    private final LongSupplier clock;
    private final long ttlMs;
    /**
     * Guards pendingByKey, since neither HashMap nor ArrayDeque is thread-safe.
     */
    private final Object lock = new Object();
    private final Map<RequestKey, ArrayDeque<PendingRequest>> pendingByKey = new HashMap<>();
    /**
     * Long.MIN_VALUE means never sent; the window checks test for it explicitly because now minus
     * MIN_VALUE overflows to a negative number that would pass any window.
     */
    private volatile long lastModCommandSentMs = Long.MIN_VALUE;

    public PendingRequestRegistry(LongSupplier clock) {
        this(clock, DEFAULT_TTL_MS);
    }

    public PendingRequestRegistry(LongSupplier clock, long ttlMs) {
        this.clock = clock;
        this.ttlMs = ttlMs;
    }

    public RequestHandle enqueue(RequestKey key, Origin origin) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(origin, "origin");
        RequestHandle handle = new RequestHandle(key, origin);
        synchronized (lock) {
            long now = clock.getAsLong();
            // Expired entries go before the new one is added, so the logged queue size counts only
            // live requests.
            purgeLocked(now);
            // Queues are created on first use and stay in the map even when emptied.
            ArrayDeque<PendingRequest> queue = pendingByKey.computeIfAbsent(key, k -> new ArrayDeque<>());
            queue.addLast(new PendingRequest(key, origin, now, handle));
            Constants.LOG.info("[CVC-Pending] enqueue {} {} (queue={})", origin, key, queue.size());
        }
        return handle;
    }

    /** FIFO: the oldest pending request for the key is consumed. */
    public Optional<PendingRequest> attribute(RequestKey key) {
        synchronized (lock) {
            purgeLocked(clock.getAsLong());
            ArrayDeque<PendingRequest> queue = pendingByKey.get(key);
            if (queue == null || queue.isEmpty()) {
                return Optional.empty();
            }
            // pollFirst returns the oldest entry because enqueue appends with addLast.
            PendingRequest consumed = queue.pollFirst();
            Constants.LOG.info("[CVC-Pending] attribute {} {} (remaining={})", consumed.origin(), key, queue.size());
            return Optional.of(consumed);
        }
    }

    /** Consumes the oldest pending request across the given keys. */
    public Optional<PendingRequest> attributeOldestAmongKeys(Collection<RequestKey> keys) {
        synchronized (lock) {
            long now = clock.getAsLong();
            purgeLocked(now);
            RequestKey bestKey = null;
            // The strict less-than lets ties go to the key met first; e.g. heads sent at 100 for A
            // and 90 for B pick B.
            long bestTime = Long.MAX_VALUE;
            for (RequestKey key : keys) {
                ArrayDeque<PendingRequest> queue = pendingByKey.get(key);
                if (queue == null || queue.isEmpty()) {
                    continue;
                }
                if (queue.peekFirst().sentAtMs() < bestTime) {
                    bestTime = queue.peekFirst().sentAtMs();
                    bestKey = key;
                }
            }
            if (bestKey == null) {
                return Optional.empty();
            }
            // bestKey is set only when its queue was non-empty, so pollFirst returns an entry.
            return Optional.of(pendingByKey.get(bestKey).pollFirst());
        }
    }

    /** Non-consuming check for a live pending request of the given origin. */
    public boolean hasLivePending(RequestKey key, Origin origin) {
        synchronized (lock) {
            purgeLocked(clock.getAsLong());
            ArrayDeque<PendingRequest> queue = pendingByKey.get(key);
            if (queue == null) {
                return false;
            }
            // Scans the whole queue, not just its head, for a matching origin.
            for (PendingRequest pending : queue) {
                if (pending.origin() == origin) return true;
            }
            return false;
        }
    }

    public boolean hasLivePendingAmongKeys(Collection<RequestKey> keys, Origin origin) {
        synchronized (lock) {
            purgeLocked(clock.getAsLong());
            for (RequestKey key : keys) {
                ArrayDeque<PendingRequest> queue = pendingByKey.get(key);
                if (queue == null) continue;
                for (PendingRequest pending : queue) {
                    if (pending.origin() == origin) return true;
                }
            }
            return false;
        }
    }

    public boolean hasAnyLivePending(Origin origin) {
        synchronized (lock) {
            purgeLocked(clock.getAsLong());
            for (ArrayDeque<PendingRequest> queue : pendingByKey.values()) {
                for (PendingRequest pending : queue) {
                    if (pending.origin() == origin) return true;
                }
            }
            return false;
        }
    }

    public int countLivePendings(Origin origin) {
        synchronized (lock) {
            purgeLocked(clock.getAsLong());
            int count = 0;
            for (ArrayDeque<PendingRequest> queue : pendingByKey.values()) {
                for (PendingRequest pending : queue) {
                    if (pending.origin() == origin) count++;
                }
            }
            return count;
        }
    }

    /**
     * Uses the same never-sent sentinel as lastModCommandSentMs.
     */
    private volatile long lastPlayerCommandSentMs = Long.MIN_VALUE;

    public void markModCommandSent() {
        lastModCommandSentMs = clock.getAsLong();
    }

    public void markPlayerCommandSent() {
        lastPlayerCommandSentMs = clock.getAsLong();
    }

    /**
     * The window is inclusive; e.g. last send at 1000 with window 250 is true at 1250 and false at
     * 1251.
     */
    public boolean modCommandSentWithin(long windowMs) {
        return lastModCommandSentMs != Long.MIN_VALUE
                && (clock.getAsLong() - lastModCommandSentMs) <= windowMs;
    }

    public boolean playerCommandSentWithin(long windowMs) {
        return lastPlayerCommandSentMs != Long.MIN_VALUE
                && (clock.getAsLong() - lastPlayerCommandSentMs) <= windowMs;
    }

    /**
     * Queues are cleared under the lock and the timestamps after it; handles already given out are
     * left untouched.
     */
    public void reset() {
        synchronized (lock) {
            pendingByKey.clear();
        }
        lastModCommandSentMs = Long.MIN_VALUE;
        lastPlayerCommandSentMs = Long.MIN_VALUE;
    }

    /**
     * Callers must hold lock. The strict greater-than keeps an entry aged exactly ttlMs: with ttl
     * 60000 and a send at 0, it survives at 60000 and goes at 60001.
     */
    private void purgeLocked(long now) {
        for (ArrayDeque<PendingRequest> queue : pendingByKey.values()) {
            queue.removeIf(p -> (now - p.sentAtMs()) > ttlMs);
        }
    }
}
