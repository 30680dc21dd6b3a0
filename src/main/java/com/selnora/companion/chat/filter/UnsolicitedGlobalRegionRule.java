package com.selnora.companion.chat.filter;

import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatMessageContext;
import com.selnora.companion.chat.block.LineMembership;
import com.selnora.companion.chat.classify.ClassifiedLine;
import com.selnora.companion.chat.classify.LineClass;

import java.util.List;

/**
 * Kill-switch: blocks unsolicited {@code __global__} wilderness responses from
 * being displayed, unless any line belongs to a player-issued block.
 *
 * <p>Recognises both the structural wilderness marker ({@code Region: __global__})
 * and lines classified as {@link LineClass#REGION_NO_REGION}.
 */
public final class UnsolicitedGlobalRegionRule implements ChatFilterRule {

    private static final String GLOBAL_REGION_MARKER = "Region: __global__";

    @Override
    public Verdict evaluate(ChatMessageContext ctx, List<ClassifiedLine> lines, List<LineMembership> membership) {
        boolean wildernessMarkerSeen = false;

        for (int i = 0; i < lines.size(); i++) {
            // A player-issued line anywhere in the message means the player asked for this reply,
            // so it is shown. Because this returns at once, it wins regardless of where the
            // wilderness marker appears.
            if (membership.get(i) == LineMembership.PLAYER_BLOCK) {
                return Verdict.NEUTRAL;
            }
            ClassifiedLine line = lines.get(i);
            // The marker only counts on REGION_DATA lines, so chat that quotes the text is not
            // caught.
            if (line.lineClass() == LineClass.REGION_DATA
                    && line.clean().contains(GLOBAL_REGION_MARKER)) {
                wildernessMarkerSeen = true;
            }
            if (line.lineClass() == LineClass.REGION_NO_REGION) {
                wildernessMarkerSeen = true;
            }
        }

        if (!wildernessMarkerSeen) {
            return Verdict.NEUTRAL;
        }
        Constants.LOG.info("[CVC-Suppress] Suppressing unsolicited wilderness region response (kill-switch)");
        return Verdict.SUPPRESS;
    }
}
