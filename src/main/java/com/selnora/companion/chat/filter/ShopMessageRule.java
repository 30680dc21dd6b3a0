package com.selnora.companion.chat.filter;

import com.selnora.companion.chat.ChatMessageContext;
import com.selnora.companion.chat.block.LineMembership;
import com.selnora.companion.chat.classify.ClassifiedLine;
import com.selnora.companion.chat.classify.LineClass;

import java.util.List;

/**
 * Always-allow rule for shop chat lines: returns {@link Verdict#ALLOW} as soon
 * as any line is classified as {@link LineClass#SHOP_LINE}.
 */
public final class ShopMessageRule implements ChatFilterRule {
    @Override
    public Verdict evaluate(ChatMessageContext ctx, List<ClassifiedLine> lines, List<LineMembership> membership) {
        // Blank and unrelated lines are ignored. One shop line is enough, and an empty list yields
        // NEUTRAL.
        for (ClassifiedLine line : lines) {
            if (line.lineClass() == LineClass.SHOP_LINE) {
                return Verdict.ALLOW;
            }
        }
        return Verdict.NEUTRAL;
    }
}
