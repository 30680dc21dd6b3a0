package com.selnora.companion.chat.filter;

import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatMessageContext;
import com.selnora.companion.chat.block.LineMembership;
import com.selnora.companion.chat.classify.ClassifiedLine;
import com.selnora.companion.chat.classify.LineClass;
import com.selnora.companion.chat.parse.SenderExtractor;
import com.selnora.companion.config.CVCConfig;

import java.util.List;
import java.util.function.Supplier;

/**
 * Drops chat originated by users on the configured player blocklist. The
 * blocklist lives in {@link CVCConfig}; this rule pulls a fresh snapshot each
 * evaluation.
 *
 * <p>The context's sender is checked first; otherwise every non-blank line
 * must be an unclassified, unattributed chat line whose extracted sender is
 * blocked for the message to be suppressed.
 */
public final class PlayerBlocklistRule implements ChatFilterRule {

    private final Supplier<CVCConfig> config;

    public PlayerBlocklistRule(Supplier<CVCConfig> config) {
        this.config = config;
    }

    @Override
    public Verdict evaluate(ChatMessageContext ctx, List<ClassifiedLine> lines, List<LineMembership> membership) {
        CVCConfig cfg = config.get();
        // A null config, a disabled option or an empty list means nothing can be blocked, so the
        // scan is skipped.
        if (cfg == null || !cfg.isBlockPlayersEnabled() || cfg.getBlockedPlayers().isEmpty()) {
            return Verdict.NEUTRAL;
        }

        String senderName = ctx.senderName();
        if (senderName != null && cfg.isPlayerBlocked(senderName)) {
            Constants.LOG.debug("[CVC-Suppress] Blocking chat from blocked player: {}", senderName);
            return Verdict.SUPPRESS;
        }

        boolean anyNonBlank = false;
        // Used only for the log line. With several blocked senders, the last one is reported.
        String lastBlockedSender = null;
        for (int i = 0; i < lines.size(); i++) {
            ClassifiedLine line = lines.get(i);
            if (line.lineClass() == LineClass.BLANK) {
                continue;
            }
            anyNonBlank = true;

            // A classified line, or one belonging to a response block, means the message is not
            // plain player chat, so it is left alone.
            if (line.lineClass() != LineClass.NONE || membership.get(i) != LineMembership.NONE) {
                return Verdict.NEUTRAL;
            }
            String extracted = SenderExtractor.extractSender(line.clean());
            // Every non-blank line must name a blocked sender. One unblocked or unparsable line
            // keeps the whole message.
            if (extracted != null && cfg.isPlayerBlocked(extracted)) {
                lastBlockedSender = extracted;
            } else {
                return Verdict.NEUTRAL;
            }
        }

        // With no non-blank lines there is no sender to judge.
        if (!anyNonBlank) {
            return Verdict.NEUTRAL;
        }
        Constants.LOG.debug("[CVC-Suppress] Blocking chat from blocked player: {}", lastBlockedSender);
        return Verdict.SUPPRESS;
    }
}
