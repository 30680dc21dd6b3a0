// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.commands.SharedSuggestionProvider;

/**
 * The client's connection: each command or chat line goes to the server it was opened with. A
 * loader may filter outgoing commands (Fabric runs its ALLOW_COMMAND event there).
 */
public class ClientPacketListener {
    private static Predicate<String> commandFilter = command -> true;
    private final Consumer<String> server;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    private CommandDispatcher<SharedSuggestionProvider> commands = new CommandDispatcher<>();

    public ClientPacketListener(Consumer<String> server) {
        this.server = server;
    }

    /** Installs the loader's filter for every command sent (without its '/'); false = not sent. */
    public static void setCommandFilter(Predicate<String> filter) {
        commandFilter = filter;
    }

    public void sendCommand(String command) {
        if (commandFilter.test(command)) {
            server.accept("/" + command);
        }
    }

    public void sendChat(String message) {
        server.accept(message);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return players.values();
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }

    public void addPlayer(PlayerInfo info) {
        players.put(info.getProfile().getId(), info);
    }

    public CommandDispatcher<SharedSuggestionProvider> getCommands() {
        return commands;
    }

    /** The server sent a new command tree. */
    public void setCommands(CommandDispatcher<SharedSuggestionProvider> commands) {
        this.commands = commands;
    }
}
