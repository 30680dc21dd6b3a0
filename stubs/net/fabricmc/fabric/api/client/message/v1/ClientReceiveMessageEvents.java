// Stand-in for Fabric's ClientReceiveMessageEvents (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

/** ALLOW events: the first listener returning false stops the call and the line is not shown. */
public final class ClientReceiveMessageEvents {
    public static final Event<AllowGame> ALLOW_GAME = new Event<>(ls -> (message, overlay) -> {
        for (AllowGame l : ls) {
            if (!l.allowReceiveGameMessage(message, overlay)) return false;
        }
        return true;
    });

    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(ls -> (message, signed, sender, params, time) -> {
        for (AllowChat l : ls) {
            if (!l.allowReceiveChatMessage(message, signed, sender, params, time)) return false;
        }
        return true;
    });

    private ClientReceiveMessageEvents() {}

    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }

    public interface AllowChat {
        boolean allowReceiveChatMessage(Component message, PlayerChatMessage signedMessage, GameProfile sender,
                                        ChatType.Bound params, Instant receptionTimestamp);
    }
}
