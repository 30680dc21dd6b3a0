package com.selnora.companion.chat.block;

import com.selnora.companion.chat.correlate.ResponseType;

/**
 * The response block kinds the {@link BlockAssembler} can assemble. Each
 * {@link ResponseBlock} has one kind.
 */
public enum BlockKind {

    /** Region-info response. */
    REGION_INFO,

    /** Region-list response. */
    REGION_LIST,

    /** Group-list response. */
    GROUP_LIST,

    /** Rank-status response. */
    RANK_STATUS,

    /** Unknown-command response plus its detail line. */
    UNKNOWN_COMMAND;

    /**
     * The {@link ResponseType} this block kind corresponds to, used to build the
     * {@link com.selnora.companion.chat.correlate.RequestKey} for
     * {@link com.selnora.companion.chat.correlate.PendingRequestRegistry} lookups.
     * Returns {@code null} for {@link #UNKNOWN_COMMAND} because that block kind always
     * routes through {@link com.selnora.companion.chat.parse.UnknownCommandParser}
     * rather than resolving a single future -- the caller must handle this case.
     */
    public ResponseType toResponseType() {
        // There is no default branch, so a new kind fails to compile until it is mapped. The null
        // never reaches a CompletedResponse: unknown-command blocks are built without a handle, so
        // defaultCompletion is never called for them.
        return switch (this) {
            case REGION_INFO      -> ResponseType.REGION_INFO;
            case REGION_LIST      -> ResponseType.REGION_LIST;
            case GROUP_LIST       -> ResponseType.GROUP_LIST;
            case RANK_STATUS      -> ResponseType.RANK_STATUS;
            case UNKNOWN_COMMAND  -> null;   // handled by UnknownCommandParser, not a single future
        };
    }
}
