package com.selnora.companion.chat.correlate;

/** Who initiated a request — the mod or the player. */
public enum Origin {
    /**
     * Registry checks and counts filter pending queues by this value.
     */
    MOD,
    PLAYER
}
