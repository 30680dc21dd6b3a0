// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.network.chat;

public final class ChatType {
    private ChatType() {
    }

    public record Bound(String chatType, Component name) {
    }
}
