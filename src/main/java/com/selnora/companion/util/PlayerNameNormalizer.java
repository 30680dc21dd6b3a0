/*
 * Pulls a Minecraft-style username (3 to 16 letters, digits or underscores) out of chat text after
 * stripping formatting codes. A cleaned string that is already a valid name is returned as it
 * stands. Otherwise the last standalone valid-length run is returned, or null when there is none.
 */
package com.selnora.companion.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlayerNameNormalizer {
    private static final Pattern MINECRAFT_USERNAME_PATTERN = Pattern.compile("[A-Za-z0-9_]{3,16}");
    /** A whole run only: a longer run yields no piece of itself. */
    private static final Pattern WHOLE_USERNAME_RUN_PATTERN = Pattern.compile("(?<![A-Za-z0-9_])[A-Za-z0-9_]{3,16}(?![A-Za-z0-9_])");

    private PlayerNameNormalizer() {
    }

    public static String normalizeMinecraftUsernameCandidate(String raw) {
        if (raw == null) {
            return null;
        }

        String cleaned = ChatTextHelper.stripFormattingCodes(raw);
        if (cleaned.isBlank()) {
            return null;
        }

        if (MINECRAFT_USERNAME_PATTERN.matcher(cleaned).matches()) {
            return cleaned;
        }

        Matcher matcher = WHOLE_USERNAME_RUN_PATTERN.matcher(cleaned);
        String lastMatch = null;
        // Keeps the last match. For example, "[VIP] Alex_99:" yields "VIP" and then "Alex_99", so
        // "Alex_99" is returned; a run of 17 or more characters yields nothing.
        while (matcher.find()) {
            lastMatch = matcher.group();
        }
        return lastMatch;
    }
}
