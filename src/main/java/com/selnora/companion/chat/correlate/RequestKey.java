/*
 * Identifies what a response answers: a type, plus a rank only for RANK_STATUS.
 */
package com.selnora.companion.chat.correlate;

import com.selnora.companion.feature.rank.QuickRank;

import java.util.Objects;

public record RequestKey(ResponseType type, QuickRank rank) {

    /**
     * A RANK_STATUS key without a rank, or a rank on any other type, throws.
     */
    public RequestKey {
        Objects.requireNonNull(type, "type");
        if (type == ResponseType.RANK_STATUS) {
            Objects.requireNonNull(rank, "rank must be non-null for RANK_STATUS keys");
        } else if (rank != null) {
            throw new IllegalArgumentException("rank must be null for non-RANK_STATUS response types");
        }
    }
}
