package com.selnora.companion.chat;

/**
 * Source classification for a chat message.
 */
public enum MessageKind {
    /** Player chat. */
    PLAYER_CHAT,

    /** Server-generated system message. */
    SYSTEM
}
