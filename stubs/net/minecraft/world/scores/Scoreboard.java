// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Scoreboard {
    private final List<PlayerTeam> teams = new ArrayList<>();

    public Collection<PlayerTeam> getPlayerTeams() {
        return teams;
    }
}
