// Stand-in for Brigadier's ParseResults (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandNode<S> node;
    private final int start;

    ParseResults(CommandContext<S> context, CommandNode<S> node, int start) {
        this.context = context;
        this.node = node;
        this.start = start;
    }

    public CommandContext<S> getContext() {
        return context;
    }

    /** Node whose children complete the current word, or null if parsing failed. */
    CommandNode<S> node() {
        return node;
    }

    /** Index in the input where the current word starts. */
    int start() {
        return start;
    }
}
