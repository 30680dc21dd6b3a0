package com.selnora.companion.chat;

import java.util.UUID;

/**
 * Immutable snapshot of a single chat message, passed unchanged through the
 * chat-filter pipeline.
 *
 * @param plainText the chat body
 * @param senderName the sender's display name, or {@code null} when the message
 *                   has no attributable sender
 * @param senderId the sender's UUID, or {@code null} when the sender is unknown
 * @param kind whether this is player chat or a system message
 * @param receivedAtMs clock time at intake, in milliseconds
 */
public record ChatMessageContext(
    String plainText,
    String senderName,
    UUID senderId,
    MessageKind kind,
    long receivedAtMs
) {
    /**
     * Factory for messages without a known sender.
     */
    public static ChatMessageContext system(String plainText, long receivedAtMs) {
        // The caller supplies the timestamp; ChatFilterService passes its own injected clock.
        return new ChatMessageContext(plainText, null, null, MessageKind.SYSTEM, receivedAtMs);
    }
}
