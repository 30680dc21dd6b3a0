package com.selnora.companion.chat.block;

/**
 * Per-line routing verdict issued by {@link BlockAssembler#process(java.util.List)}.
 *
 * <p>A returned {@code List<LineMembership>} is parallel to the input
 * {@code List<ClassifiedLine>} -- {@code lineMembership.get(i)} corresponds to
 * {@code lines.get(i)}. The caller uses each entry to decide whether to render the line.
 */
public enum LineMembership {

    /**
     * The line belongs to a mod-initiated response block, or is a standalone line
     * attributed to the mod. The caller must not render it.
     */
    MOD_BLOCK,

    /**
     * The line belongs to a player-initiated response block. The caller renders it.
     */
    PLAYER_BLOCK,

    /**
     * The line belongs to an unattributed response block (no pending mod or player
     * request when it opened). Unattributed blocks are rendered.
     */
    UNATTRIBUTED_BLOCK,

    /**
     * The line is not inside any block and is not a block-start. The caller
     * renders it.
     */
    NONE
}
