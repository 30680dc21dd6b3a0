/*
 * Result delivered to a handle: response type, region outcome, and overlap candidates, which
 * become an unmodifiable copy, empty when null.
 */
package com.selnora.companion.chat.correlate;

import com.selnora.companion.chat.ChatHandler;

import java.util.List;

public record CompletedResponse(
        ResponseType type,
        ChatHandler.RegionInfoResponse regionOutcome,
        List<String> overlapCandidates
) {
    public CompletedResponse {
        overlapCandidates = overlapCandidates == null ? List.of() : List.copyOf(overlapCandidates);
    }
}
