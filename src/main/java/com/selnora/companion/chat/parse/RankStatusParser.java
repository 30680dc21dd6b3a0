package com.selnora.companion.chat.parse;

import com.selnora.companion.chat.ChatPatterns;
import com.selnora.companion.feature.rank.QuickRank;
import com.selnora.companion.feature.rank.QuickRankStateManager;

import java.util.function.Supplier;
import java.util.regex.Matcher;

/**
 * Dispatches a rank status line ({@code Enabled} / {@code Disabled}) to
 * {@link QuickRankStateManager#recordAuthoritativeState}.
 */
public final class RankStatusParser {

    private final Supplier<QuickRankStateManager> quickRankStateManager;

    public RankStatusParser(Supplier<QuickRankStateManager> quickRankStateManager) {
        this.quickRankStateManager = quickRankStateManager;
    }

    /**
     * @param clean plain-text rendering of a chat message; ignored when it
     *              doesn't match {@link ChatPatterns#RANK_STATUS_LINE_PATTERN}
     *              or the rank name doesn't map to a known {@link QuickRank}.
     */
    public void onStatusLine(String clean) {
        Matcher statusMatcher = ChatPatterns.RANK_STATUS_LINE_PATTERN.matcher(clean);
        if (!statusMatcher.matches()) {
            return;
        }
        // Labels that map to no known rank are dropped silently.
        QuickRank.fromStatusLabel(statusMatcher.group("name")).ifPresent(rank -> {
            // Anything other than "Enabled", compared without regard to case, is recorded as
            // disabled.
            boolean enabled = statusMatcher.group("state").equalsIgnoreCase("Enabled");
            QuickRankStateManager manager = quickRankStateManager.get();
            // If no manager exists yet, the status is discarded rather than queued.
            if (manager != null) {
                manager.recordAuthoritativeState(rank, enabled);
            }
        });
    }
}
