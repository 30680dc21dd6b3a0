// Stand-in for Brigadier's ArgumentBuilder (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, B extends ArgumentBuilder<S, B>> {
    private final List<CommandNode<S>> children = new ArrayList<>();

    protected abstract B getThis();

    public abstract CommandNode<S> build();

    public B then(ArgumentBuilder<S, ?> argument) {
        return then(argument.build());
    }

    public B then(CommandNode<S> node) {
        children.add(node);
        return getThis();
    }

    /** Adds the collected children to the freshly built node (merging same names). */
    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> child : children) node.addChild(child);
        return node;
    }
}
