/*
 * Holds the compiled regular expressions the chat parsers match against server output. They cover
 * region info and bounds, multi-region prompts, region-list headers and entries, rank status and
 * available-command lines, unknown-command errors and divider lines.
 */
package com.selnora.companion.chat;

import java.util.regex.Pattern;

/**
 * Shared regex constants for response patterns used across the chat-parsing pipeline.
 * <p>
 * Pure constants holder; no state, no Minecraft dependencies.
 */
public final class ChatPatterns {
    private ChatPatterns() {
        // Utility class
    }

    public static final Pattern REGION_HEADER_PATTERN =
        Pattern.compile("^\\(FAWE\\)\\s*-+\\s*Region Info\\s*-+$", Pattern.CASE_INSENSITIVE);
    public static final Pattern REGION_DATA_PATTERN =
        Pattern.compile(".*Region:\\s*(?<id>[A-Za-z0-9_\\-]+)\\s*\\(type=(?<type>[A-Za-z0-9_\\-]+)[^)]*\\).*$", Pattern.CASE_INSENSITIVE);
    /**
     * E.g. "Bounds: (1, 64, -3) -> (10, 70, 5)" gives x1=1, y1=64, z1=-3, x2=10, y2=70, z2=5; the
     * arrow may also be "to" or dashes.
     */
    public static final Pattern REGION_BOUNDS_PATTERN =
        Pattern.compile("Bounds:\\s*\\((?<x1>-?\\d+),\\s*(?<y1>-?\\d+),\\s*(?<z1>-?\\d+)\\)\\s*(?:->|to|-)+\\s*\\((?<x2>-?\\d+),\\s*(?<y2>-?\\d+),\\s*(?<z2>-?\\d+)\\)", Pattern.CASE_INSENSITIVE);
    public static final Pattern REGION_OWNERS_PATTERN =
        Pattern.compile("Owners: (?<owners>.*)");
    public static final Pattern REGION_MEMBERS_PATTERN =
        Pattern.compile("Members: (?<members>.*)");
    public static final Pattern REGION_MULTI_PROMPT_PATTERN =
        Pattern.compile(".*standing in several regions.*pick one.*", Pattern.CASE_INSENSITIVE);
    public static final Pattern REGION_MULTI_CURRENT_PATTERN =
        Pattern.compile(".*Current regions:\\s*(?<list>.+)$", Pattern.CASE_INSENSITIVE);
    public static final Pattern REGION_MULTI_CANDIDATE_BULLET_PATTERN =
        Pattern.compile("^\\s*[-•*]\\s*(?<id>[A-Za-z0-9_\\-]+)\\s*$");
    /**
     * Matches entries like "2) home" or "2. home", capturing the id.
     */
    public static final Pattern REGION_MULTI_CANDIDATE_NUMBERED_PATTERN =
        Pattern.compile("^\\s*\\d+[.)]\\s*(?<id>[A-Za-z0-9_\\-]+)\\s*$");

    /**
     * The player name in group 1 may be wrapped in up to two asterisks on each side, which are not
     * captured.
     */
    public static final Pattern REGION_LIST_HEADER_PATTERN = Pattern.compile(
        "^\\(FAWE\\)\\s*-+\\s*Regions for \\*{0,2}([A-Za-z0-9_]+)\\*{0,2}\\s*-+$",
        Pattern.CASE_INSENSITIVE
    );
    /**
     * E.g. "3. + spawn_area [Info]" captures "+" and "spawn_area"; the sign is a plus or a minus.
     */
    public static final Pattern REGION_LIST_ENTRY_PATTERN = Pattern.compile(
        "^\\s*\\d+\\.\\s*([+\\-])\\s*([A-Za-z0-9_\\-]+)\\s*\\[Info\\]\\s*$"
    );

    public static final Pattern RANK_STATUS_HEADER_PATTERN =
        Pattern.compile("^Rank Statuses:?$", Pattern.CASE_INSENSITIVE);
    /**
     * E.g. "- Fly: Enabled (until reset)" gives name "Fly" and state "Enabled"; a trailing
     * parenthesised note is allowed but not captured.
     */
    public static final Pattern RANK_STATUS_LINE_PATTERN =
        Pattern.compile("^\\s*[-•*]\\s*(?<name>[^:]+):\\s*(?<state>Enabled|Disabled)\\b(?:\\s*\\([^)]*\\))?\\s*$", Pattern.CASE_INSENSITIVE);
    public static final Pattern RANK_AVAILABLE_COMMANDS_PATTERN =
        Pattern.compile("^Available\\s+.+\\s+commands:?$", Pattern.CASE_INSENSITIVE);
    public static final Pattern RANK_AVAILABLE_COMMAND_PATTERN =
        Pattern.compile("^\\s*[-•*]\\s*/(?<command>[a-z]+)(?:\\s+\\[[^\\]]+\\])?\\s*$", Pattern.CASE_INSENSITIVE);
    public static final Pattern UNKNOWN_COMMAND_HEADER_PATTERN =
        Pattern.compile("^Unknown or incomplete command, see below for error$", Pattern.CASE_INSENSITIVE);
    /**
     * The lazy capture stops at the marker: "rank fly<--[HERE]" gives command "rank fly".
     */
    public static final Pattern COMMAND_ERROR_HERE_PATTERN =
        Pattern.compile("^(?<command>.+?)<--\\[HERE\\]$", Pattern.CASE_INSENSITIVE);

    /**
     * Matches a divider line of four or more dashes, box-drawing dashes or
     * em dashes, optionally followed by whitespace.
     */
    public static final Pattern SEPARATOR_LINE_PATTERN =
        Pattern.compile("^[\\-─—]{4,}\\s*$");
}
