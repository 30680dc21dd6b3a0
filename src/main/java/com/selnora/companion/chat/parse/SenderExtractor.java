/*
 * Pulls a player name out of a chat line whose formatting is already stripped. It tries four
 * anchored patterns in a fixed order: public channel chat, emotes, incoming private messages, then
 * group chat. The first pattern that matches supplies the returned name group. Blank input, or a
 * line no pattern matches, gives null.
 */
package com.selnora.companion.chat.parse;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SenderExtractor {
    /**
     * Skips any number of leading bracketed tags, then takes a 3-16 character name, a one-letter
     * channel in parentheses and a colon, e.g. "[VIP] Steve_1(G): hi" gives Steve_1.
     */
    private static final Pattern PUBLIC_CHAT_PATTERN =
            Pattern.compile("^(?:\\[[^\\]]*\\]\\s*)*(?<name>[A-Za-z0-9_]{3,16})\\((?<channel>[A-Za-z])\\):");
    private static final Pattern EMOTE_PATTERN =
            Pattern.compile("^\\* (?<name>[A-Za-z0-9_]{3,16})(?:\\s|$)");
    private static final Pattern INCOMING_PM_PATTERN =
            Pattern.compile("^\\(From (?<name>[A-Za-z0-9_]{3,16})\\):");
    private static final Pattern GROUP_CHAT_PATTERN =
            Pattern.compile("^\\[Group\\]\\s?(?<name>[A-Za-z0-9_]{3,16}):");

    private SenderExtractor() {
    }

    public static String extractSender(String clean) {
        if (clean == null || clean.isBlank()) {
            return null;
        }

        Matcher publicChat = PUBLIC_CHAT_PATTERN.matcher(clean);
        if (publicChat.find()) {
            return publicChat.group("name");
        }

        Matcher emote = EMOTE_PATTERN.matcher(clean);
        if (emote.find()) {
            return emote.group("name");
        }

        Matcher incomingPm = INCOMING_PM_PATTERN.matcher(clean);
        if (incomingPm.find()) {
            return incomingPm.group("name");
        }

        Matcher groupChat = GROUP_CHAT_PATTERN.matcher(clean);
        if (groupChat.find()) {
            return groupChat.group("name");
        }

        return null;
    }
}
