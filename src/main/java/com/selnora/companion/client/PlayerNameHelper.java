/*
 * Builds a sorted, de-duplicated list of player names known to the client and filters it for
 * completion. getOnlinePlayerNames collects normalized names from the tab list. Only while nothing
 * has been found does it fall back to scoreboard team names, then to players loaded in the world.
 * The local player is added on top. filterPlayerNames narrows that list by a text fragment and
 * caps it at 50 results.
 */
package com.selnora.companion.client;

import com.selnora.companion.Constants;
import com.selnora.companion.util.PlayerNameNormalizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.scores.PlayerTeam;

public final class PlayerNameHelper {
    private PlayerNameHelper() {
    }

    public static List<String> getOnlinePlayerNames(Minecraft client) {
        // A null client falls back to the global instance; the following check also covers that
        // instance being unavailable.
        Minecraft mc = client != null ? client : Minecraft.getInstance();
        if (mc == null) {
            return List.of();
        }

        // Insertion-ordered set so each normalized name is kept once across all sources; the final
        // order comes from the sort at the end.
        LinkedHashSet<String> names = new LinkedHashSet<>();

        if (mc.getConnection() != null) {
            Collection<PlayerInfo> entries = mc.getConnection().getOnlinePlayers();
            Constants.LOG.debug("[CVC] getOnlinePlayers() returned {} entries", entries != null ? entries.size() : "null");

            if (entries != null) {
                int validCount = 0;
                for (PlayerInfo entry : entries) {
                    if (entry == null || entry.getProfile() == null) {
                        continue;
                    }

                    String profileName = entry.getProfile().getName();
                    String displayName = null;
                    if (entry.getTabListDisplayName() != null) {
                        displayName = entry.getTabListDisplayName().getString();
                    }

                    // Both the profile name and the tab-list display text go through the
                    // normalizer, and a null result is skipped. validCount counts entries that
                    // added at least one new name, so an entry whose names were already present is
                    // not counted.
                    String normalizedProfile = PlayerNameNormalizer.normalizeMinecraftUsernameCandidate(profileName);
                    String normalizedDisplay = PlayerNameNormalizer.normalizeMinecraftUsernameCandidate(displayName);
                    boolean addedAny = false;
                    if (normalizedProfile != null && names.add(normalizedProfile)) {
                        addedAny = true;
                    }
                    if (normalizedDisplay != null && names.add(normalizedDisplay)) {
                        addedAny = true;
                    }
                    if (addedAny) {
                        validCount++;
                    }
                }
                Constants.LOG.debug("[CVC] Tab list processing: {} total entries, {} valid names extracted", entries.size(), validCount);
            }
        }

        // The scoreboard fallback runs only when the tab list produced no names.
        if (names.isEmpty() && mc.level != null && mc.level.getScoreboard() != null) {
            int teamsChecked = 0;
            int namesFromTeams = 0;
            for (PlayerTeam team : mc.level.getScoreboard().getPlayerTeams()) {
                if (team == null) {
                    continue;
                }
                teamsChecked++;

                // Team names of the form <digit><name> carry a player name after the leading digit.
                String teamName = team.getName();
                if (teamName != null && teamName.length() > 1 && Character.isDigit(teamName.charAt(0))) {
                    // e.g. team "3Alex" gives candidate "Alex"; a one-character name or one
                    // without a leading digit is ignored.
                    String candidate = teamName.substring(1);
                    String normalized = PlayerNameNormalizer.normalizeMinecraftUsernameCandidate(candidate);
                    if (normalized != null && names.add(normalized)) {
                        namesFromTeams++;
                    }
                }
            }
            if (teamsChecked > 0) {
                Constants.LOG.debug("[CVC] Scoreboard teams fallback: {} teams checked, {} player names extracted", teamsChecked, namesFromTeams);
            }
        }

        // The last fallback uses players loaded in the client world, and still runs only if both
        // earlier sources produced nothing.
        if (names.isEmpty() && mc.level != null) {
            for (AbstractClientPlayer player : mc.level.players()) {
                if (player != null && player.getGameProfile() != null) {
                    String name = PlayerNameNormalizer.normalizeMinecraftUsernameCandidate(player.getGameProfile().getName());
                    if (name != null) {
                        names.add(name);
                    }
                }
            }
        }

        // The local player's name is added regardless of which source was used, whenever the
        // normalizer accepts it.
        if (mc.player != null && mc.player.getGameProfile() != null) {
            String self = PlayerNameNormalizer.normalizeMinecraftUsernameCandidate(mc.player.getGameProfile().getName());
            if (self != null) {
                names.add(self);
            }
        }

        if (names.isEmpty()) {
            return List.of();
        }

        List<String> result = new ArrayList<>(names);
        // Case-insensitive sort, e.g. [bob, Alice, carl] becomes [Alice, bob, carl].
        result.sort(String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    public static List<String> filterPlayerNames(Minecraft client, String prefix) {
        List<String> players = getOnlinePlayerNames(client);
        if (players.isEmpty()) {
            Constants.LOG.debug("[CVC] filterPlayerNames: no player names available");
            return List.of();
        }

        // The text is trimmed and lowercased with the default locale; null counts as empty, which
        // lists every non-blank name.
        String lowerPrefix = prefix == null ? "" : prefix.trim().toLowerCase();
        List<String> filtered;
        // Both branches cap the result at 50 names.
        if (lowerPrefix.isEmpty()) {
            filtered = players.stream()
                    .filter(name -> name != null && !name.isBlank())
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .limit(50)
                    .collect(Collectors.toList());
        } else {
            filtered = players.stream()
                    .filter(name -> {
                        if (name == null) {
                            return false;
                        }
                        String ln = name.toLowerCase();
                        // contains already covers startsWith, so any name holding the text
                        // anywhere passes.
                        return ln.startsWith(lowerPrefix) || ln.contains(lowerPrefix);
                    })
                    .sorted(Comparator.<String>comparingInt(name -> name.toLowerCase().startsWith(lowerPrefix) ? 0 : 1)
                            .thenComparing(String.CASE_INSENSITIVE_ORDER))
                    .limit(50)
                    .collect(Collectors.toList());
        }

        Constants.LOG.debug("[CVC] filterPlayerNames for '{}': {} matches from {} total", prefix, filtered.size(), players.size());
        return filtered;
    }
}
