// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.network.chat;

import java.util.UUID;

public record PlayerChatMessage(UUID sender, String signedContent) {
}
