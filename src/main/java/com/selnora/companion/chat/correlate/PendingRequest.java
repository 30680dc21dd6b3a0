/*
 * One queued request: its key, origin, clock send time and handle.
 */
package com.selnora.companion.chat.correlate;

public record PendingRequest(
        RequestKey key,
        Origin origin,
        long sentAtMs,
        RequestHandle handle
) {
}
