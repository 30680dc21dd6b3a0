// Stand-in for Brigadier's ArgumentType (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {
    /** Index just past the text this argument would take from input at start. */
    int end(String input, int start);
}
