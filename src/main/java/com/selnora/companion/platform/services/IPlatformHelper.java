package com.selnora.companion.platform.services;

import java.nio.file.Path;
import java.util.List;

/**
 *This is our platform helper. It allows us to use methods that have different implementations for different mod loaders.
 */

public interface IPlatformHelper {

    //Gets the name of the current platform
    String getPlatformName();

    //Checks a boolean if a mod with an inputted id is loaded.
    boolean isModLoaded(String modId);

    //Check if the game is currently in a dev environment.
    boolean isDevelopmentEnvironment();

    /**
     * Derived from isDevelopmentEnvironment, so each loader only implements the boolean. The
     * result is always exactly "development" or "production".
     */
    default String getEnvironmentName() {
        return isDevelopmentEnvironment() ? "development" : "production";
    }

    Path getConfigDir();

    /**
     * Sends a chat command to the server.
     * @param command The command to send
     * @return true if the command was sent successfully, false otherwise
     */
    boolean sendChatCommand(String command);

    /**
     * Gets the list of online player usernames.
     * @return List of player names currently online
     */
    List<String> getOnlinePlayerNames();

    /**
     * Gets the local player's name.
     * @return The player's name
     */
    String getLocalPlayerName();

    /**
     * Checks if the client is connected to a server.
     * @return true if connected
     */
    boolean isConnectedToServer();

    float getPlayerHealth();

    double getPlayerX();

    double getPlayerY();

    double getPlayerZ();
}
