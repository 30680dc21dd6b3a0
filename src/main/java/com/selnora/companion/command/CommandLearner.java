/*
 * Learns enchant names for the level command's suggestions from chat. Cost lines arriving back to
 * back are buffered and written to the registry as one batch. The batch is flushed when a
 * non-matching line arrives or when tick sees no cost line for over two seconds. A success line is
 * added at once, and the client command tree is refreshed whenever the registry reports a change.
 */
package com.selnora.companion.command;

import com.selnora.companion.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandLearner {

    /**
     * Matches cost lines such as "Sharpness - 3 levels" or "Unbreaking - Cannot be leveled
     * further"; the lazy name group stops before the spaces around the dash.
     */
    private static final Pattern LEVEL_COST_LINE = Pattern.compile(
            "^\\s*(?<enchant>[A-Za-z][A-Za-z ]+?)\\s*-\\s*(?:Cannot be leveled further|\\d+\\s+levels?)\\s*$");
    private static final Pattern LEVEL_SUCCESS_LINE = Pattern.compile(
            "^\\s*You have leveled up the (?<enchant>[A-Za-z][A-Za-z ]+?) enchantment\\.?\\s*$", Pattern.CASE_INSENSITIVE);

    private final ServerCommandRegistry registry;

    private boolean collectingLevelCost = false;
    private long lastLevelCostLineTime = 0;

    private static final long LEVEL_COST_TIMEOUT_MS = 2000;

    private final List<String> pendingEnchants = new ArrayList<>();

    public CommandLearner(ServerCommandRegistry registry) {
        this.registry = registry;
    }

    /**
     * Returns true only for cost or success lines; any other line first ends a pending batch, so a
     * batch holds one contiguous listing.
     */
    public boolean onChatMessage(String message) {
        if (message == null || message.isBlank()) {
            return false;
        }

        // Removes each section sign and the character after it, dropping formatting codes before
        // matching.
        String clean = message.replaceAll("§.", "").trim();

        if (tryParseLevelCostLine(clean)) {
            return true;
        }

        if (tryParseLevelSuccess(clean)) {
            return true;
        }

        if (collectingLevelCost) {
            flushLevelCostBatch();
        }

        return false;
    }

    public void tick() {
        if (collectingLevelCost) {
            // If the listing was the last chat to arrive, only this timeout flushes it, so tick
            // must be called regularly.
            if (System.currentTimeMillis() - lastLevelCostLineTime > LEVEL_COST_TIMEOUT_MS) {
                flushLevelCostBatch();
            }
        }
    }

    private boolean tryParseLevelCostLine(String line) {
        Matcher m = LEVEL_COST_LINE.matcher(line);
        if (!m.matches()) {
            return false;
        }

        String enchant = m.group("enchant").trim();
        if (enchant.isEmpty()) {
            return false;
        }

        String normalized = normalizeEnchantName(enchant);

        collectingLevelCost = true;
        lastLevelCostLineTime = System.currentTimeMillis();
        pendingEnchants.add(normalized);

        Constants.LOG.debug("[CVC-Cmd] Parsed /level cost line: '{}' → '{}'", enchant, normalized);
        return true;
    }

    private boolean tryParseLevelSuccess(String line) {
        Matcher m = LEVEL_SUCCESS_LINE.matcher(line);
        if (!m.matches()) {
            return false;
        }
        String enchant = m.group("enchant").trim();
        if (enchant.isEmpty()) {
            return false;
        }
        String normalized = normalizeEnchantName(enchant);
        boolean added = registry.addLearnedSuggestion("level", normalized);
        if (added) {
            Constants.LOG.info("[CVC-Cmd] Learned enchant from /level success: '{}'", normalized);
            CommandTreeInjector.refreshClientCommandTree();
        }
        return true;
    }

    private void flushLevelCostBatch() {
        if (!pendingEnchants.isEmpty()) {
            boolean changed = registry.addLearnedSuggestions("level", pendingEnchants);
            Constants.LOG.info("[CVC-Cmd] Flushed /level cost batch: {} enchants, registry changed={}",
                    pendingEnchants.size(), changed);
            pendingEnchants.clear();
            if (changed) {
                CommandTreeInjector.refreshClientCommandTree();
            }
        }
        collectingLevelCost = false;
    }

    /**
     * Lowercasing with the root locale keeps names independent of the system locale, e.g. "Fire
     * Aspect" becomes "fire aspect".
     */
    static String normalizeEnchantName(String displayName) {
        return displayName.toLowerCase(java.util.Locale.ROOT).trim();
    }
}
