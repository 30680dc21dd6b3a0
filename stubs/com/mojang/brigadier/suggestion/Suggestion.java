// Stand-in for Brigadier's Suggestion (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.brigadier.suggestion;

/** Text that replaces the input from start to its end. */
public class Suggestion {
    private final String text;

    public Suggestion(int start, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
