// Stand-in for Brigadier's Suggestion (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.brigadier.suggestion;

/** Text that replaces the input from start to its end. */
public class Suggestion {
    private final int start;
    private final String text;

    public Suggestion(int start, String text) {
        this.start = start;
        this.text = text;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }
}
