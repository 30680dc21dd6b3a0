package com.selnora.companion.command;

import com.selnora.companion.CommonClass;
import com.selnora.companion.config.CVCConfig;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Handles local Companion commands (e.g. {@code /companion ignore <player>}) that must
 * not be forwarded to the server.
 */
public final class CompanionCommandHandler {

    /** The root command literal. */
    public static final String COMMAND_ROOT = "companion";

    private static final String SUB_IGNORE = "ignore";
    private static final String SUB_UNIGNORE = "unignore";
    private static final String SUB_IGNORELIST = "ignorelist";

    private static final String USAGE_MESSAGE =
            "§e[CVC] Usage: /" + COMMAND_ROOT + " <ignore|unignore|ignorelist> [player]";

    private CompanionCommandHandler() {}

    /**
     * Destination for feedback messages. Defaults to the local player's in-game
     * chat HUD.
     */
    private static volatile Consumer<String> feedbackSink = CompanionCommandHandler::sendToPlayerChat;

    /** Override the feedback sink; {@code null} restores the default. */
    public static void setFeedbackSink(Consumer<String> sink) {
        // Passing null falls back to the chat HUD, so the sink is never null.
        feedbackSink = sink != null ? sink : CompanionCommandHandler::sendToPlayerChat;
    }

    /** Restore the default feedback sink. */
    public static void resetFeedbackSink() {
        feedbackSink = CompanionCommandHandler::sendToPlayerChat;
    }

    /**
     * Attempts to handle the given command locally.
     *
     * @param command the raw command text without the leading {@code /}
     * @return {@code true} if the command was handled locally; {@code false}
     *         if it should be forwarded to the server as usual
     */
    public static boolean tryHandle(String command) {
        // Returns false for null, blank, or any other command, so that input still goes to the
        // server.
        if (command == null) {
            return false;
        }
        String trimmed = command.trim();
        if (trimmed.isEmpty()) {
            return false;
        }

        // The limit of 3 keeps everything after the subcommand as one argument. For example,
        // "companion ignore Steve x" gives the argument "Steve x", which addBlockedPlayer then
        // accepts or rejects.
        String[] parts = trimmed.split("\\s+", 3);
        // The root and the subcommands are matched without regard to case.
        if (!parts[0].equalsIgnoreCase(COMMAND_ROOT)) {
            return false;
        }

        // A bare /companion is still reported as handled, so it is never sent to the server.
        if (parts.length < 2) {
            sendFeedback("§e[CVC] Usage: /" + COMMAND_ROOT + " <ignore|unignore|ignorelist> [player]");
            return true;
        }

        String sub = parts[1];
        String arg = parts.length > 2 ? parts[2].trim() : "";

        if (sub.equalsIgnoreCase(SUB_IGNORE)) {
            handleIgnore(arg);
        } else if (sub.equalsIgnoreCase(SUB_UNIGNORE)) {
            handleUnignore(arg);
        } else if (sub.equalsIgnoreCase(SUB_IGNORELIST)) {
            handleIgnoreList();
        } else {
            sendFeedback("§e[CVC] Usage: /" + COMMAND_ROOT + " <ignore|unignore|ignorelist> [player]");
        }
        return true;
    }

    private static void handleIgnore(String name) {
        if (name.isEmpty()) {
            sendFeedback("§c[CVC] Usage: /" + COMMAND_ROOT + " ignore <player>");
            return;
        }
        // When no config is available the command is consumed and nothing is reported.
        CVCConfig config = CommonClass.getConfig();
        if (config == null) {
            return;
        }
        if (config.isPlayerBlocked(name)) {
            sendFeedback("§e[CVC] " + name + " is already ignored.");
            return;
        }
        // A false result from addBlockedPlayer is reported to the player as an invalid name.
        if (config.addBlockedPlayer(name)) {
            sendFeedback("§a[CVC] Ignoring " + name + " -- their chat will be hidden");
        } else {
            sendFeedback("§c[CVC] Invalid player name (3-16 letters, digits, or underscore).");
        }
    }

    private static void handleUnignore(String name) {
        if (name.isEmpty()) {
            sendFeedback("§c[CVC] Usage: /" + COMMAND_ROOT + " unignore <player>");
            return;
        }
        CVCConfig config = CommonClass.getConfig();
        if (config == null) {
            return;
        }
        if (!config.isPlayerBlocked(name)) {
            sendFeedback("§e[CVC] " + name + " is not on your ignore list.");
            return;
        }
        // Runs only after isPlayerBlocked has confirmed the name, so the message reflects a name
        // that was on the list.
        config.removeBlockedPlayer(name);
        sendFeedback("§a[CVC] No longer ignoring " + name);
    }

    private static void handleIgnoreList() {
        CVCConfig config = CommonClass.getConfig();
        if (config == null) {
            return;
        }
        List<String> blocked = config.getBlockedPlayers();
        if (blocked.isEmpty()) {
            sendFeedback("§7[CVC] No players ignored.");
        } else {
            sendFeedback("§e[CVC] Ignoring: §f" + String.join(", ", blocked));
        }
    }

    /** Delivers a feedback message through the {@link #feedbackSink} seam. */
    private static void sendFeedback(String message) {
        feedbackSink.accept(message);
    }

    /** Default feedback sink — writes to the local player's in-game chat HUD. */
    private static void sendToPlayerChat(String message) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player the message is dropped.
        if (mc != null && mc.player != null) {
            mc.player.displayClientMessage(Component.literal(message), false);
        }
    }
}
