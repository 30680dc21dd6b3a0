/*
 * Suppresses a message when the holiday-hiding option is on and its plain text contains any one of
 * four fixed markers; in every other case the rule stays neutral.
 */
package com.selnora.companion.chat.filter;

import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatMessageContext;
import com.selnora.companion.chat.block.LineMembership;
import com.selnora.companion.chat.classify.ClassifiedLine;
import com.selnora.companion.config.CVCConfig;

import java.util.List;
import java.util.function.Supplier;

/**
 * Drops seasonal-event broadcasts when the holiday-hiding option is enabled.
 */
public final class HideHolidayMessagesRule implements ChatFilterRule {

    /**
     * The supplier is read on every evaluation, so toggling the option affects the next message
     * without rebuilding the rule.
     */
    private final Supplier<CVCConfig> config;

    public HideHolidayMessagesRule(Supplier<CVCConfig> config) {
        this.config = config;
    }

    @Override
    public Verdict evaluate(ChatMessageContext ctx, List<ClassifiedLine> lines, List<LineMembership> membership) {
        if (config.get().isHideHolidayMessages()) {
            String messageText = ctx.plainText();
            // These are case-sensitive substring checks; two markers are literal sequences of
            // decorative characters and two are plain phrases, and matching any single one is
            // enough.
            if (messageText.contains("\u3002\u00b7*\u00b7\u29ca")
                    || messageText.contains("Festival Island")
                    || messageText.contains("\u203f\u0b68\u2661\u0b67\u203f")
                    || messageText.contains("Valentine's Shop")) {
                Constants.LOG.debug("[CVC] Hiding holiday event message");
                return Verdict.SUPPRESS;
            }
        }
        return Verdict.NEUTRAL;
    }
}
