/*
 * Suppresses a message only when it has at least one non-blank line and every non-blank line is
 * marked as belonging to a mod block; blank lines are skipped in both checks.
 */
package com.selnora.companion.chat.filter;

import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatMessageContext;
import com.selnora.companion.chat.block.LineMembership;
import com.selnora.companion.chat.classify.ClassifiedLine;
import com.selnora.companion.chat.classify.LineClass;

import java.util.List;

/**
 * Suppresses any message whose non-blank lines were all routed to
 * {@link LineMembership#MOD_BLOCK}.
 */
public final class ModCommandEchoRule implements ChatFilterRule {

    @Override
    public Verdict evaluate(ChatMessageContext ctx, List<ClassifiedLine> lines, List<LineMembership> membership) {
        boolean anyNonBlank = false;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).lineClass() == LineClass.BLANK) {
                continue;
            }
            anyNonBlank = true;
            // membership is indexed in step with lines, so it must be at least as long as lines. A
            // single non-blank line outside a mod block makes the whole message neutral.
            if (membership.get(i) != LineMembership.MOD_BLOCK) {
                return Verdict.NEUTRAL;
            }
        }
        // Without this check, a message with no lines or only blank lines would pass the loop
        // unchallenged and be suppressed.
        if (!anyNonBlank) {
            return Verdict.NEUTRAL;
        }
        String messageText = ctx.plainText();
        // Logs at most the first 60 characters; a 10-character text is logged whole.
        Constants.LOG.debug("[CVC-Suppress] Suppressing mod-attributed response: '{}'",
            messageText.substring(0, Math.min(60, messageText.length())));
        return Verdict.SUPPRESS;
    }
}
