/*
 * Removes section-sign formatting codes (digits, a–f, k–o and r, in either case), then trims; null
 * gives an empty string.
 */
package com.selnora.companion.util;

import java.util.regex.Pattern;

public final class ChatTextHelper {
    private static final Pattern FORMATTING_CODE_PATTERN = Pattern.compile("§[0-9A-FK-ORa-fk-or]");

    private ChatTextHelper() {
    }

    public static String stripFormattingCodes(String text) {
        if (text == null) {
            return "";
        }
        return FORMATTING_CODE_PATTERN.matcher(text).replaceAll("").trim();
    }
}
