// Stand-in for Brigadier's LiteralCommandNode (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal) {
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public int match(String input, int start) {
        int end = start + literal.length();
        boolean wordEnds = end == input.length() || end < input.length() && input.charAt(end) == ' ';
        return input.startsWith(literal, start) && wordEnds ? end : -1;
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) builder.suggest(literal);
        return builder.buildFuture();
    }
}
