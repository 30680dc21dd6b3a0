/*
 * Maps one cleaned chat line to a LineClass by testing patterns in a fixed order and returning the
 * first hit, with NONE as the fallback. Most tests pair a cheap substring or prefix check with a
 * regex, both must pass, and the regex runs only when the cheap check holds. Region, rank and shop
 * checks come before the broad group checks, so a line that fits several categories gets the
 * earliest one. The patterns come from ChatPatterns, WorldEditSelectionParser and the private ones
 * declared here.
 */
package com.selnora.companion.chat.classify;

import com.selnora.companion.chat.ChatPatterns;
import com.selnora.companion.chat.parse.WorldEditSelectionParser;

import java.util.regex.Pattern;

/**
 * Stateless classifier. Routes each incoming line to a {@link LineClass} the rest
 * of the pipeline keys on. Pure function: no mutation of helper state.
 */
public final class MessageClassifier {

    private MessageClassifier() {
    }

    /**
     * Used with find, so the label may sit anywhere in the line and the rest becomes the list
     * group; e.g. "[Group] players: Ann, Bo" captures "Ann, Bo".
     */
    private static final Pattern GROUP_LIST_PATTERN = Pattern.compile(
            ".*(?:Group Members|Party Members|Group members|Party members|players)\\s*:\\s*(?<list>.*)$",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern GROUP_MEMBERS_LIST_PATTERN = Pattern.compile(
            ".*(?:Members online|Online members|Online|In party|In group|Currently online)\\s*:\\s*(?<list>.*)$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Unanchored and used with find, so any of these phrases anywhere in a line is enough, e.g.
     * "You are not in a group".
     */
    private static final Pattern GROUP_INFO_PATTERN = Pattern.compile(
            "(?:\\[Group\\]\\s*)?(?:Group Members|Party Members|Members online|Members:|Online members:"
                    + "|You are (?:not )?in a group|No group found|players:|Currently online)",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern SHOP_HEADER_PATTERN = Pattern.compile(
            "^Shop Information:.*$", Pattern.CASE_INSENSITIVE);
    /**
     * Whole-line match on a shop field prefix, e.g. "Buy 64 for 10 coins" or "Owner: Ann".
     */
    private static final Pattern SHOP_LINE_PREFIX_PATTERN = Pattern.compile(
            "^(Owner:|Stock:|Item:|Buy \\d+ for |Sell \\d+ for |Repair Cost:).*$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Anchored at the start and used with find, so only a prefix counts: "Flags: pvp=deny"
     * matches, "Region Flags: x" does not.
     */
    private static final Pattern REGION_FIELD_PATTERN = Pattern.compile(
            "^(?:Flags|Priority|Parent|Type):", Pattern.CASE_INSENSITIVE);
    /**
     * Accepts both the straight and the curly apostrophe.
     */
    private static final Pattern REGION_NO_REGION_PATTERN = Pattern.compile(
            ".*(?:You['’]re not standing in any regions|You are not standing in any regions).*",
            Pattern.CASE_INSENSITIVE);

    /**
     * Must be the whole line, so "No permission." matches but "No permission to do that" does not.
     */
    private static final Pattern NO_PERMISSION_PATTERN = Pattern.compile(
            "^(?:You don['’]t have|No) permission\\.?$", Pattern.CASE_INSENSITIVE);

    /**
     * Public and captures the page numbers; e.g. "--- <<< Page 2 of 5 >>> ---" gives page 2 and
     * total 5.
     */
    public static final Pattern REGION_LIST_FOOTER_PATTERN = Pattern.compile(
            "^-+\\s*(?:<<<\\s*)?Page (?<page>\\d+) of (?<total>\\d+)\\s*(?:>>>\\s*)?-+$",
            Pattern.CASE_INSENSITIVE);

    /**
     * Never returns null; null or whitespace-only input gives BLANK.
     */
    public static LineClass classify(String clean) {
        if (clean == null || clean.isBlank()) {
            return LineClass.BLANK;
        }

        // The substring test gates the regex, so a line without this exact text skips the regex.
        if (clean.contains("Unknown or incomplete command")
                && ChatPatterns.UNKNOWN_COMMAND_HEADER_PATTERN.matcher(clean).matches()) {
            return LineClass.UNKNOWN_COMMAND_HEADER;
        }
        if (clean.contains("<--[HERE]") && ChatPatterns.COMMAND_ERROR_HERE_PATTERN.matcher(clean).matches()) {
            return LineClass.COMMAND_ERROR_DETAIL;
        }

        // Lines prefixed with "(FAWE)": region headers and WorldEdit selection output.
        if (clean.startsWith("(FAWE)")) {
            // If no test in this block hits, the line falls through to the general checks below.
            if (ChatPatterns.REGION_HEADER_PATTERN.matcher(clean).matches()) {
                return LineClass.REGION_INFO_HEADER;
            }
            if (ChatPatterns.REGION_LIST_HEADER_PATTERN.matcher(clean).matches()) {
                return LineClass.REGION_LIST_HEADER;
            }
            if (clean.contains("Current regions:") && ChatPatterns.REGION_MULTI_CURRENT_PATTERN.matcher(clean).matches()) {
                return LineClass.REGION_MULTI_CURRENT;
            }
            // WorldEdit selection lines.
            if (WorldEditSelectionParser.FIRST_POS_PATTERN.matcher(clean).find()) {
                return LineClass.WORLDEDIT_POS1;
            }
            if (WorldEditSelectionParser.SECOND_POS_PATTERN.matcher(clean).find()) {
                return LineClass.WORLDEDIT_POS2;
            }
        }

        if (clean.contains("Region:") && ChatPatterns.REGION_DATA_PATTERN.matcher(clean).matches()) {
            return LineClass.REGION_DATA;
        }
        if (clean.contains("Bounds:") && ChatPatterns.REGION_BOUNDS_PATTERN.matcher(clean).find()) {
            return LineClass.REGION_BOUNDS;
        }
        if (clean.startsWith("Owners:") && ChatPatterns.REGION_OWNERS_PATTERN.matcher(clean).find()) {
            return LineClass.REGION_OWNERS;
        }
        // Tested before the group patterns, so a "Members: ..." line that this pattern finds
        // becomes REGION_MEMBERS even though GROUP_INFO_PATTERN would also accept it.
        if (clean.startsWith("Members:") && ChatPatterns.REGION_MEMBERS_PATTERN.matcher(clean).find()) {
            return LineClass.REGION_MEMBERS;
        }
        if (REGION_FIELD_PATTERN.matcher(clean).find()) {
            return LineClass.REGION_FIELD;
        }

        // Lines starting with a dash, box-drawing or em-dash: list footers and plain separators.
        if (clean.indexOf('-') == 0 || clean.charAt(0) == '─' || clean.charAt(0) == '—') {
            // The footer is tried before the separator test, so a dashed line carrying a page
            // count is reported as a footer.
            if (clean.contains("Page") && REGION_LIST_FOOTER_PATTERN.matcher(clean).matches()) {
                return LineClass.REGION_LIST_FOOTER;
            }
            if (ChatPatterns.SEPARATOR_LINE_PATTERN.matcher(clean).matches()) {
                return LineClass.SEPARATOR;
            }
        }

        if (clean.contains("standing in several regions") && ChatPatterns.REGION_MULTI_PROMPT_PATTERN.matcher(clean).matches()) {
            return LineClass.REGION_MULTI_PROMPT;
        }
        if (REGION_NO_REGION_PATTERN.matcher(clean).matches()) {
            return LineClass.REGION_NO_REGION;
        }
        // Either a bulleted or a numbered candidate line yields the same class.
        if (ChatPatterns.REGION_MULTI_CANDIDATE_BULLET_PATTERN.matcher(clean).matches()
                || ChatPatterns.REGION_MULTI_CANDIDATE_NUMBERED_PATTERN.matcher(clean).matches()) {
            return LineClass.REGION_MULTI_CANDIDATE;
        }
        if (ChatPatterns.REGION_LIST_ENTRY_PATTERN.matcher(clean).matches()) {
            return LineClass.REGION_LIST_ENTRY;
        }

        if (ChatPatterns.RANK_STATUS_HEADER_PATTERN.matcher(clean).matches()) {
            return LineClass.RANK_HEADER;
        }
        if (ChatPatterns.RANK_STATUS_LINE_PATTERN.matcher(clean).matches()) {
            return LineClass.RANK_STATUS_LINE;
        }
        if (ChatPatterns.RANK_AVAILABLE_COMMANDS_PATTERN.matcher(clean).matches()) {
            return LineClass.RANK_AVAILABLE_HEADER;
        }
        if (ChatPatterns.RANK_AVAILABLE_COMMAND_PATTERN.matcher(clean).matches()) {
            return LineClass.RANK_AVAILABLE_ENTRY;
        }

        // Any one of the three shop tests is enough.
        if (clean.startsWith("[Shop]")
                || SHOP_HEADER_PATTERN.matcher(clean).matches()
                || SHOP_LINE_PREFIX_PATTERN.matcher(clean).matches()) {
            return LineClass.SHOP_LINE;
        }

        if (clean.contains("permission") && NO_PERMISSION_PATTERN.matcher(clean).matches()) {
            return LineClass.NO_PERMISSION;
        }
        // Plain substring test with no regex behind it.
        if (clean.contains("build at least 40 blocks away")) {
            return LineClass.BUILD_DISTANCE_REMINDER;
        }

        // Tested last of all, because these broad unanchored patterns would otherwise catch region
        // and shop lines.
        if (GROUP_INFO_PATTERN.matcher(clean).find()
                || GROUP_LIST_PATTERN.matcher(clean).find()
                || GROUP_MEMBERS_LIST_PATTERN.matcher(clean).find()) {
            return LineClass.GROUP_LINE;
        }

        return LineClass.NONE;
    }
}
