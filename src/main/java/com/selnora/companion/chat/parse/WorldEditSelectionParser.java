/*
 * Watches chat text for position-set messages and copies the coordinates into the SelectionManager
 * obtained from the supplier. parse does nothing when no manager is available; otherwise it strips
 * formatting codes and tries the first-position pattern. On a hit it returns, so one message sets
 * at most one corner; otherwise it tries the second-position pattern. Coordinates are parsed as
 * doubles and cast to int.
 */
package com.selnora.companion.chat.parse;

import com.selnora.companion.Constants;
import com.selnora.companion.data.SelectionManager;
import com.selnora.companion.util.ChatTextHelper;

import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WorldEditSelectionParser {
    /**
     * Accepts labels such as "First position", "Pos 1", "Position1" or "pos1" in any case, then
     * "set to" or ":", then three optionally signed, optionally decimal numbers with optional
     * commas and parentheses, e.g. "First position set to (10, 64, -5)".
     */
    public static final Pattern FIRST_POS_PATTERN = Pattern.compile(
            "(?:First position|Pos(?:ition)?\\s*1|Pos1)\\s*(?:set to|:)\\s*" +
                    "\\(?(?<x>-?\\d+(?:\\.\\d+)?),?\\s*(?<y>-?\\d+(?:\\.\\d+)?),?\\s*(?<z>-?\\d+(?:\\.\\d+)?)\\)?",
            Pattern.CASE_INSENSITIVE
    );
    public static final Pattern SECOND_POS_PATTERN = Pattern.compile(
            "(?:Second position|Pos(?:ition)?\\s*2|Pos2)\\s*(?:set to|:)\\s*" +
                    "\\(?(?<x>-?\\d+(?:\\.\\d+)?),?\\s*(?<y>-?\\d+(?:\\.\\d+)?),?\\s*(?<z>-?\\d+(?:\\.\\d+)?)\\)?",
            Pattern.CASE_INSENSITIVE
    );

    private final Supplier<SelectionManager> selectionManager;

    public WorldEditSelectionParser(Supplier<SelectionManager> selectionManager) {
        this.selectionManager = selectionManager;
    }

    public void parse(String text) {
        SelectionManager manager = selectionManager.get();
        if (manager == null) {
            return;
        }
        String cleanText = ChatTextHelper.stripFormattingCodes(text);

        Matcher firstPosMatcher = FIRST_POS_PATTERN.matcher(cleanText);
        if (firstPosMatcher.find()) {
            // The cast truncates toward zero, so "-3.7" becomes -3, not -4, and "12.9" becomes 12.
            int x = (int) Double.parseDouble(firstPosMatcher.group("x"));
            int y = (int) Double.parseDouble(firstPosMatcher.group("y"));
            int z = (int) Double.parseDouble(firstPosMatcher.group("z"));
            manager.setFirstPosition(x, y, z);
            Constants.LOG.info("[CVC] WorldEdit pos1 set: {}, {}, {}", x, y, z);
            return;
        }

        Matcher secondPosMatcher = SECOND_POS_PATTERN.matcher(cleanText);
        if (secondPosMatcher.find()) {
            int x = (int) Double.parseDouble(secondPosMatcher.group("x"));
            int y = (int) Double.parseDouble(secondPosMatcher.group("y"));
            int z = (int) Double.parseDouble(secondPosMatcher.group("z"));
            manager.setSecondPosition(x, y, z);
            Constants.LOG.info("[CVC] WorldEdit pos2 set: {}, {}, {}", x, y, z);
        }
    }
}
