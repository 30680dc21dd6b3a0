/*
 * Defines the contract every chat filter implements: from the message context, its classified
 * lines and a membership list that parallels those lines, return a verdict.
 */
package com.selnora.companion.chat.filter;

import com.selnora.companion.chat.ChatMessageContext;
import com.selnora.companion.chat.block.LineMembership;
import com.selnora.companion.chat.classify.ClassifiedLine;

import java.util.List;

/**
 * One self-contained suppression predicate.
 */
public interface ChatFilterRule {
    enum Verdict {
        ALLOW,
        SUPPRESS,
        NEUTRAL
    }

    Verdict evaluate(ChatMessageContext ctx, List<ClassifiedLine> lines, List<LineMembership> membership);
}
