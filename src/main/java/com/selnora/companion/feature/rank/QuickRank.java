/*
 * Describes each quick-ability toggle as one constant that carries a config key, a button label, a
 * bare command, tooltip text and the server's display names for it. The display names are
 * normalized once, in the constructor. Command strings are built from the bare command. Lookups
 * run both ways: from typed command text, and from a status label shown by the server. Both
 * lookups normalize their input first, so case, spacing and a leading slash or hyphen don't stop a
 * match.
 */
package com.selnora.companion.feature.rank;

import com.selnora.companion.config.CVCConfig;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Shared logical descriptors for the quick-ability rank toggles.
 */
public enum QuickRank {
    /**
     * All three name variants normalize to "instasmelter", so the stored set holds a single entry.
     */
    SMELT(
        "smelt",
        "Smelt",
        "smelt",
        "Turn on Insta-Smelter so copper, iron, and gold ores drop ingots.",
        Set.of("InstaSmelter", "Insta Smelter", "Insta-Smelter")
    ),
    NS(
        "ns",
        "Night",
        "ns",
        "Turn on Night Stalker night vision.",
        Set.of("NightStalker", "Night Stalker", "Night-Stalker")
    ),
    MASON(
        "mason",
        "Mason",
        "mason",
        "Turn on Stonemason cobblestone-to-stone placement.",
        Set.of("Stonemason", "StoneMason", "Stone Mason")
    ),
    MUSH(
        "mush",
        "Mush",
        "mush",
        "Turn on Mush Gardener mycelium placement and crop replanting.",
        Set.of("MushGardener", "Mush Gardener", "Mush-Gardener")
    ),
    BRICK(
        "brick",
        "Brick",
        "brick",
        "Turn on Brick Layer clay-to-brick placement.",
        Set.of("BrickLayer", "Brick Layer", "Brick-Layer")
    ),
    CARP(
        "carp",
        "Carp",
        "carp",
        "Turn on Master Carpenter sand-to-glass and soul-sand-to-obsidian placement.",
        Set.of("MasterCarpenter", "Master Carpenter", "Master-Carpenter")
    ),
    SCUBA(
        "scuba",
        "Scuba",
        "scuba",
        "Turn on Scuba underwater breathing.",
        Set.of("Scuba")
    );

    private final String configKey;
    private final String buttonLabel;
    private final String bareCommand;
    private final String tooltipText;
    private final Set<String> normalizedServerNames;

    QuickRank(String configKey, String buttonLabel, String bareCommand, String tooltipText, Set<String> serverNames) {
        this.configKey = configKey;
        this.buttonLabel = buttonLabel;
        this.bareCommand = bareCommand;
        this.tooltipText = tooltipText;
        // Normalizing here lets every later lookup be a plain set check. Variants that normalize
        // alike collapse into one element rather than failing.
        this.normalizedServerNames = serverNames.stream()
            .map(QuickRank::normalizeName)
            .collect(Collectors.toUnmodifiableSet());
    }

    public String getConfigKey() {
        return configKey;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public String getBareCommand() {
        return bareCommand;
    }

    public String getSlashCommand() {
        return "/" + bareCommand;
    }

    /**
     * For NS, passing true gives "/ns on" and passing false gives "/ns off".
     */
    public String getToggleCommand(boolean enable) {
        return getSlashCommand() + " " + (enable ? "on" : "off");
    }

    public String getTooltipText() {
        return tooltipText;
    }

    public boolean isEnabledInConfig(CVCConfig config) {
        if (config == null) {
            return false;
        }

        // The switch expression must cover every constant, so adding a constant without its config
        // flag fails to compile.
        return switch (this) {
            case SMELT -> config.isRankSmeltEnabled();
            case NS -> config.isRankNsEnabled();
            case MASON -> config.isRankMasonEnabled();
            case MUSH -> config.isRankMushEnabled();
            case BRICK -> config.isRankBrickEnabled();
            case CARP -> config.isRankCarpEnabled();
            case SCUBA -> config.isRankScubaEnabled();
        };
    }

    /**
     * A null label normalizes to an empty string, and no stored name is empty, so it returns
     * false.
     */
    public boolean matchesStatusLabel(String label) {
        return normalizedServerNames.contains(normalizeName(label));
    }

    public static Optional<QuickRank> fromBareCommand(String command) {
        if (command == null) {
            return Optional.empty();
        }

        // Only one leading slash is stripped: " /SMELT " resolves to SMELT, while "//smelt" finds
        // nothing.
        String normalized = command.trim().toLowerCase(Locale.ROOT);
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }

        for (QuickRank rank : values()) {
            if (rank.bareCommand.equals(normalized)) {
                return Optional.of(rank);
            }
        }

        return Optional.empty();
    }

    public static Optional<QuickRank> fromStatusLabel(String label) {
        if (label == null || label.isBlank()) {
            return Optional.empty();
        }

        String normalized = normalizeName(label);
        // Constants are scanned in declaration order, and the first one holding the normalized
        // label wins.
        for (QuickRank rank : values()) {
            if (rank.normalizedServerNames.contains(normalized)) {
                return Optional.of(rank);
            }
        }

        return Optional.empty();
    }

    private static String normalizeName(String value) {
        if (value == null) {
            return "";
        }
        // Every run of characters other than ASCII letters and digits is removed, so
        // "Night-Stalker" and "Night Stalker" both become "nightstalker".
        return value.replaceAll("[^A-Za-z0-9]+", "").toLowerCase(Locale.ROOT);
    }
}
