/*
 * Recognises the server's command-error message for a quick-rank toggle and turns it into a
 * QuickRank. classifyRankCommandError does the pure text matching. onDetail reuses it and records
 * the rank's command as unsupported, but only when server interaction is allowed and a state
 * manager is available. extractFailingCommand returns the raw command group from the same message
 * pattern without checking its shape.
 */
package com.selnora.companion.chat.parse;

import com.selnora.companion.chat.ChatPatterns;
import com.selnora.companion.feature.rank.QuickRank;
import com.selnora.companion.feature.rank.QuickRankStateManager;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;

public final class UnknownCommandParser {
    private final Supplier<QuickRankStateManager> quickRankStateManager;
    private final BooleanSupplier serverInteractionAllowed;

    public UnknownCommandParser(
            Supplier<QuickRankStateManager> quickRankStateManager,
            BooleanSupplier serverInteractionAllowed
    ) {
        this.quickRankStateManager = quickRankStateManager;
        this.serverInteractionAllowed = serverInteractionAllowed;
    }

    public QuickRank onDetail(String clean) {
        QuickRank rank = classifyRankCommandError(clean);
        if (rank == null) {
            return null;
        }
        // When interaction is not allowed, the rank is still reported to the caller but no state
        // is changed.
        if (!serverInteractionAllowed.getAsBoolean()) {
            return rank;
        }
        // The manager is fetched on each call and may be null, in which case nothing is recorded
        // but the rank is still returned.
        QuickRankStateManager manager = quickRankStateManager.get();
        if (manager != null) {
            manager.recordCommandUnsupported(rank);
        }
        return rank;
    }

    public static QuickRank classifyRankCommandError(String clean) {
        if (clean == null || clean.isBlank()) {
            return null;
        }
        // matches() requires the whole line to fit the error pattern, not just a part of it.
        Matcher commandErrorMatcher = ChatPatterns.COMMAND_ERROR_HERE_PATTERN.matcher(clean);
        if (!commandErrorMatcher.matches()) {
            return null;
        }
        String commandText = commandErrorMatcher.group("command");
        if (commandText == null || commandText.isBlank()) {
            return null;
        }
        // Exactly two whitespace-separated words are required, e.g. " vip  ON " splits to [vip,
        // ON] and the toggle becomes "on"; "vip on now" has three parts and gives null. The first
        // word goes to QuickRank.fromBareCommand, and an empty result becomes null.
        String[] parts = commandText.trim().split("\\s+");
        if (parts.length != 2) {
            return null;
        }
        String toggle = parts[1].toLowerCase(java.util.Locale.ROOT);
        if (!"on".equals(toggle) && !"off".equals(toggle)) {
            return null;
        }
        return QuickRank.fromBareCommand(parts[0]).orElse(null);
    }

    public static String extractFailingCommand(String clean) {
        if (clean == null || clean.isBlank()) {
            return null;
        }
        Matcher m = ChatPatterns.COMMAND_ERROR_HERE_PATTERN.matcher(clean);
        if (!m.matches()) {
            return null;
        }
        return m.group("command");
    }
}
