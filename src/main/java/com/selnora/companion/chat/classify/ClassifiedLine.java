/*
 * Groups a raw line, its clean text and its LineClass.
 */
package com.selnora.companion.chat.classify;

public record ClassifiedLine(String raw, String clean, LineClass lineClass) {
}
