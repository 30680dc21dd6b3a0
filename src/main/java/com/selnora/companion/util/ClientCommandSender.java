/*
 * Sends a command over the client connection after noting it with ChatHandler and running the send
 * through ChatHandler.runAsModCommand. Both public methods share send, which returns null to mean
 * nothing was sent and an Optional once the command went out. That Optional may be empty, so
 * sendTrackedCommand reports true even when no handle came back.
 */
package com.selnora.companion.util;

import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatHandler;
import com.selnora.companion.chat.correlate.RequestHandle;

import java.util.Optional;

import net.minecraft.client.Minecraft;

public final class ClientCommandSender {
    private ClientCommandSender() {
    }

    public static boolean sendTrackedCommand(Minecraft client, String command) {
        return send(client, command) != null;
    }

    public static Optional<RequestHandle> sendTrackedCommandForHandle(Minecraft client, String command) {
        Optional<RequestHandle> handle = send(client, command);
        return handle == null ? Optional.empty() : handle;
    }

    private static Optional<RequestHandle> send(Minecraft client, String command) {
        if (client == null || client.getConnection() == null || command == null) {
            return null;
        }

        String trimmed = command.trim();
        if (trimmed.isEmpty()) {
            return null;
        }

        // Only one leading slash is removed here; "/" alone becomes empty and is refused.
        String normalized = trimmed.startsWith("/") ? trimmed.substring(1) : trimmed;
        if (normalized.isEmpty()) {
            return null;
        }

        // The command is noted with ChatHandler before the send call is made.
        Optional<RequestHandle> handle = ChatHandler.noteModCommandSent(normalized);

        ChatHandler.runAsModCommand(() -> client.getConnection().sendCommand(normalized));
        if (Constants.LOG.isDebugEnabled()) {
            Constants.LOG.debug("[CVC] Sent tracked command: /{}", redactCommand(normalized));
        }
        return handle;
    }

    /**
     * Keeps only the first word and strips every leading slash, so "//msg someone hi" logs as
     * "msg".
     */
    static String redactCommand(String command) {
        if (command == null) {
            return "";
        }

        String trimmed = command.strip();
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }

        int space = trimmed.indexOf(' ');
        return space > 0 ? trimmed.substring(0, space) : trimmed;
    }
}
