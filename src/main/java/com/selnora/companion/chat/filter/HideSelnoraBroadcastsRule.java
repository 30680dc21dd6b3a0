package com.selnora.companion.chat.filter;

import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatMessageContext;
import com.selnora.companion.chat.block.LineMembership;
import com.selnora.companion.chat.classify.ClassifiedLine;
import com.selnora.companion.config.CVCConfig;

import java.util.List;
import java.util.function.Supplier;

/**
 * Drops Selnora-wide broadcast messages when the broadcast-hiding option is
 * enabled. The check is a literal substring scan on the message's plain text.
 */
public final class HideSelnoraBroadcastsRule implements ChatFilterRule {

    /**
     * Read through the supplier on every evaluation, so toggling the option applies to the next
     * message without rebuilding the rule.
     */
    private final Supplier<CVCConfig> config;

    public HideSelnoraBroadcastsRule(Supplier<CVCConfig> config) {
        this.config = config;
    }

    @Override
    public Verdict evaluate(ChatMessageContext ctx, List<ClassifiedLine> lines, List<LineMembership> membership) {
        // Case-sensitive literal match anywhere in the text, so ordinary chat that quotes
        // "[Selnora]" is hidden too.
        if (config.get().isHideSelnoraMessages() && ctx.plainText().contains("[Selnora]")) {
            Constants.LOG.debug("[CVC] Hiding Selnora broadcast message");
            return Verdict.SUPPRESS;
        }
        return Verdict.NEUTRAL;
    }
}
