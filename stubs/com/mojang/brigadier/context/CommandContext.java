// Stand-in for Brigadier's CommandContext (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final String input;

    public CommandContext(S source, String input) {
        this.input = input;
    }

    public String getInput() {
        return input;
    }
}
