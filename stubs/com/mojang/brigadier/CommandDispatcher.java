// Stand-in for Brigadier's CommandDispatcher (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Walks the tree word by word (words split by single spaces). Stops at the node whose children
     * should complete the word being typed; the node is null when a finished word matches no child.
     */
    public ParseResults<S> parse(String command, S source) {
        CommandContext<S> context = new CommandContext<>(source, command);
        CommandNode<S> node = root;
        int pos = 0;
        while (pos < command.length()) {
            CommandNode<S> next = null;
            int end = -1;
            for (CommandNode<S> child : node.getChildren()) {
                int e = child.match(command, pos);
                // Literals win over arguments; otherwise the first match in order.
                if (e >= 0 && (next == null || child instanceof LiteralCommandNode && !(next instanceof LiteralCommandNode))) {
                    next = child;
                    end = e;
                }
            }
            // The last word (no space after it) is the one being typed: complete it here.
            if (next == null ? command.indexOf(' ', pos) < 0 : end >= command.length()) break;
            if (next == null) return new ParseResults<>(context, null, pos);
            node = next;
            pos = end + 1;
        }
        return new ParseResults<>(context, node, pos);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandNode<S> node = parse.node();
        if (node == null) return Suggestions.empty();
        CommandContext<S> context = parse.getContext();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            futures.add(child.listSuggestions(context, new SuggestionsBuilder(context.getInput(), parse.start())));
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply(v -> {
            Map<String, Suggestion> merged = new LinkedHashMap<>();
            for (CompletableFuture<Suggestions> f : futures) {
                for (Suggestion s : f.join().getList()) merged.putIfAbsent(s.getText(), s);
            }
            // Sorted by text, ignoring case.
            List<Suggestion> sorted = new ArrayList<>(merged.values());
            sorted.sort(Comparator.comparing(s -> s.getText().toLowerCase(Locale.ROOT)));
            return new Suggestions(sorted);
        });
    }
}
