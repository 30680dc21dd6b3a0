// Stand-in for Brigadier's StringArgumentType (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.brigadier.arguments;

public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** One word, up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** All the remaining text, spaces included. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    @Override
    public int end(String input, int start) {
        int space = input.indexOf(' ', start);
        return greedy || space < 0 ? input.length() : space;
    }
}
