/*
 * Sends commands for GUI code through ClientCommandSender and keeps a shared static history,
 * newest first, of up to ten commands whose send succeeded.
 */
package com.selnora.companion.gui.util;

import com.selnora.companion.util.ClientCommandSender;

import java.util.LinkedList;

import net.minecraft.client.Minecraft;

public final class CommandHelper {

    private CommandHelper() {}

    private static final LinkedList<String> commandHistory = new LinkedList<>();

    /**
     * Returns the live list, so callers see later additions and any change they make alters the
     * shared history.
     */
    public static LinkedList<String> getCommandHistory() {
        return commandHistory;
    }

    public static void execute(Minecraft client, String command, boolean addToHistory) {
        if (client == null || client.getConnection() == null) {
            return;
        }
        if (client.player == null) {
            return;
        }

        String cmd = command.trim();
        if (!ClientCommandSender.sendTrackedCommand(client, cmd)) {
            return;
        }

        if (addToHistory) {
            // Normalize display/history to always include leading slash
            String historyCmd = cmd.startsWith("/") ? cmd : "/" + cmd;
            // Removing first moves a repeated command to the front instead of listing it twice;
            // "tp" and "/tp" count as the same entry.
            commandHistory.remove(historyCmd);
            commandHistory.addFirst(historyCmd);

            if (commandHistory.size() > 10) {
                commandHistory.removeLast();
            }
        }
    }
}
