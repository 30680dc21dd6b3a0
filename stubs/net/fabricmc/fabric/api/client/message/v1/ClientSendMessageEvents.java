// Stand-in for Fabric's ClientSendMessageEvents (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

/** ALLOW_COMMAND gets the command without its '/'; the first listener returning false stops it being sent. */
public final class ClientSendMessageEvents {
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(ls -> command -> {
        for (AllowCommand l : ls) {
            if (!l.allowSendCommandMessage(command)) return false;
        }
        return true;
    });

    private ClientSendMessageEvents() {}

    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
