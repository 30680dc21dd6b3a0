/*
 * Turns a typed command into the RequestKey whose response should be awaited, or into an on/off
 * rank toggle, and returns null for anything it does not track. Both entry points first normalize
 * the text, then split it on whitespace.
 */
package com.selnora.companion.chat.correlate;

import com.selnora.companion.feature.rank.QuickRank;

import java.util.Locale;

public final class CommandClassifier {

    private CommandClassifier() {
    }

    /** Explicit rank toggle: the rank and whether it is switched on or off. */
    public record RankToggleCommand(QuickRank rank, boolean enabled) {
    }

    /**
     * E.g. " /RG Info spawn" normalizes to "rg info spawn" and gives REGION_INFO; tokens after the
     * subcommand are ignored.
     */
    public static RequestKey classify(String command) {
        String normalized = normalize(command);
        if (normalized.isEmpty()) {
            return null;
        }
        String[] parts = normalized.split("\\s+");
        String first = parts[0];

        // Region commands need a subcommand; only info and list are tracked.
        if (isRegionRoot(first) && parts.length >= 2) {
            String subcommand = parts[1];
            if (subcommand.equals("i") || subcommand.equals("info")) {
                return new RequestKey(ResponseType.REGION_INFO, null);
            }
            if (subcommand.equals("list")) {
                return new RequestKey(ResponseType.REGION_LIST, null);
            }
            return null;
        }

        if (first.equals("group") && parts.length >= 2 && parts[1].equals("list")) {
            return new RequestKey(ResponseType.GROUP_LIST, null);
        }

        // Only a single token can be a rank status request; other multi-token commands end in
        // null.
        if (parts.length == 1) {
            return QuickRank.fromBareCommand(first)
                    .map(rank -> new RequestKey(ResponseType.RANK_STATUS, rank))
                    .orElse(null);
        }

        return null;
    }

    /** A bare rank command followed by {@code on} or {@code off}. */
    public static RankToggleCommand classifyExplicitRankToggle(String command) {
        String normalized = normalize(command);
        if (normalized.isEmpty()) {
            return null;
        }
        String[] parts = normalized.split("\\s+");
        if (parts.length != 2) {
            return null;
        }
        QuickRank rank = QuickRank.fromBareCommand(parts[0]).orElse(null);
        if (rank == null) {
            return null;
        }
        if (parts[1].equals("on")) {
            return new RankToggleCommand(rank, true);
        }
        if (parts[1].equals("off")) {
            return new RankToggleCommand(rank, false);
        }
        return null;
    }

    private static boolean isRegionRoot(String token) {
        return token.equals("rg") || token.equals("region") || token.equals("regions");
    }

    /**
     * Null becomes empty, only one leading slash is removed, and the second trim covers input like
     * "/ rg info".
     */
    private static String normalize(String command) {
        if (command == null) {
            return "";
        }
        String trimmed = command.trim();
        if (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        return trimmed.trim().toLowerCase(Locale.ROOT);
    }
}
