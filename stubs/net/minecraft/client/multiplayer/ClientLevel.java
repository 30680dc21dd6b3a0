// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;

/**
 * Keeps entities in a plain list in the order they were added; players() filters that list afresh
 * on each call, and nothing here removes an entity.
 */
public class ClientLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();
    private final Scoreboard scoreboard = new Scoreboard();

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public Iterable<Entity> entitiesForRendering() {
        return entities;
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }
}
