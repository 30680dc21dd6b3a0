/*
 * Keeps two kinds of argument hints per lower-cased root command: fixed literal sub-arguments and
 * suggestions learned while running, with the learned ones saved to a pretty-printed JSON file in
 * the platform config directory. registerStaticCommands fills the literal map.
 * addLearnedSuggestion writes both the runtime suggestion map and the persisted map, and sets the
 * dirty flag when the persisted map grows. loadLearned merges the file through that same method
 * and then clears the flag. saveLearned writes only while the flag is set, and tickAutoSave,
 * flushPending and flushAndShutdown all lead to it.
 */
package com.selnora.companion.command;

import com.selnora.companion.Constants;
import com.selnora.companion.platform.Services;
import com.selnora.companion.util.JsonFileHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores the static command-argument definitions and persists any learned
 * suggestions.
 *
 * <p>The config directory is resolved through {@link Services#PLATFORM}, and
 * file I/O is handled by {@link JsonFileHelper}.
 */
public class ServerCommandRegistry {
    /**
     * Both loadLearned and saveLearned resolve this name against the platform config directory, so
     * they read and write the same file.
     */
    private static final String DATA_FILE = "selnora-learned-commands.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // Static literal arguments per root command (level, rank, group, rg, lwc, money)
    private final Map<String, Set<String>> literalArgs = new ConcurrentHashMap<>();
    // Suggestions per command, learned at runtime.
    private final Map<String, Set<String>> suggestedArgs = new ConcurrentHashMap<>();
    // Learned suggestions that are persisted to disk.
    private final Map<String, Set<String>> learnedSuggestions = new ConcurrentHashMap<>();

    /**
     * Set when learnedSuggestions gains an entry, cleared after a successful load and at the start
     * of a save, and set again when a write fails.
     */
    private volatile boolean dirty = false;

    /**
     * Only literalArgs is filled here, so these entries are never saved to disk. Calling this
     * again adds nothing, because the sets drop duplicates.
     */
    public void registerStaticCommands() {
        addStaticLiterals("level", "cost");

        addStaticLiterals("rank", "help", "list", "info", "buy");
        addStaticLiterals("group", "list", "invite", "kick", "leave", "chat", "create", "disband");
        addStaticLiterals("rg", "i", "info", "list", "flags", "flag", "addmember", "removemember",
                "addowner", "removeowner", "define", "remove", "select", "tp");
        addStaticLiterals("lwc", "info", "remove", "flag", "modify", "unlock", "lock");
        addStaticLiterals("money", "pay");

        Constants.LOG.debug("[CVC-Cmd] Registered static command definitions");
    }

    /**
     * Copies the keys of both maps into a new set, so a command present in both appears once and
     * later learning does not change the returned set.
     */
    public Set<String> getRootCommands() {
        Set<String> all = new HashSet<>(literalArgs.keySet());
        all.addAll(suggestedArgs.keySet());
        return Collections.unmodifiableSet(all);
    }

    /**
     * Returns a read-only view of the live set rather than a copy, so callers see suggestions
     * learned after the call.
     */
    public Set<String> getLiteralArgs(String rootCommand) {
        Set<String> args = literalArgs.get(rootCommand.toLowerCase(Locale.ROOT));
        return args != null ? Collections.unmodifiableSet(args) : Collections.emptySet();
    }

    public Set<String> getSuggestedArgs(String rootCommand) {
        Set<String> args = suggestedArgs.get(rootCommand.toLowerCase(Locale.ROOT));
        return args != null ? Collections.unmodifiableSet(args) : Collections.emptySet();
    }

    /**
     * True when either the literal set or the learned set for the command is non-empty.
     */
    public boolean hasArguments(String rootCommand) {
        return !getLiteralArgs(rootCommand).isEmpty() || !getSuggestedArgs(rootCommand).isEmpty();
    }

    private void addStaticLiterals(String rootCommand, String... args) {
        String key = rootCommand.toLowerCase(Locale.ROOT);
        // computeIfAbsent creates the concurrent key set only once per command, so later calls add
        // to the existing set.
        literalArgs.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).addAll(Arrays.asList(args));
    }

    /**
     * Command and suggestion are both lower-cased, so learning "Info" for "/RG" and "info" for
     * "/rg" yields one entry. The return value reports whether the runtime set grew, while the
     * dirty flag follows the persisted set.
     */
    public boolean addLearnedSuggestion(String rootCommand, String suggestion) {
        String key = rootCommand.toLowerCase(Locale.ROOT);
        String lower = suggestion.toLowerCase(Locale.ROOT);
        boolean addedToSuggested = suggestedArgs.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(lower);
        boolean addedToLearned = learnedSuggestions.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(lower);
        if (addedToLearned) {
            dirty = true;
            Constants.LOG.debug("[CVC-Cmd] Learned new suggestion: /{} {}", key, lower);
        }
        return addedToSuggested;
    }

    /**
     * Returns true if at least one suggestion was new; an empty collection returns false.
     */
    public boolean addLearnedSuggestions(String rootCommand, Collection<String> suggestions) {
        boolean changed = false;
        for (String s : suggestions) {
            if (addLearnedSuggestion(rootCommand, s)) changed = true;
        }
        return changed;
    }

    /**
     * Load learned commands from disk. Uses {@link Services#PLATFORM} for
     * config directory resolution; failures are logged.
     */
    public void loadLearned() {
        Path dataPath = Services.PLATFORM.getConfigDir().resolve(DATA_FILE);
        // A missing file leaves the maps empty and logs nothing.
        if (!Files.exists(dataPath)) return;

        try {
            // The anonymous TypeToken subclass captures the full generic type, so Gson builds a
            // map of string sets instead of raw collections.
            Type type = new TypeToken<Map<String, Set<String>>>() {}.getType();
            Map<String, Set<String>> loaded = JsonFileHelper.readJson(dataPath, GSON, type);
            if (loaded != null) {
                // Merge loaded data into the live maps
                for (Map.Entry<String, Set<String>> entry : loaded.entrySet()) {
                    String key = entry.getKey().toLowerCase(Locale.ROOT);
                    Set<String> suggestions = entry.getValue();
                    // A command whose value in the file is null is skipped rather than failing the
                    // whole load.
                    if (suggestions != null) {
                        for (String s : suggestions) {
                            addLearnedSuggestion(key, s);
                        }
                    }
                }
                // Merging went through addLearnedSuggestion, which set the flag, but the file
                // already holds these entries, so no save is needed yet.
                dirty = false;
                // The count is the number of root commands in the file, not the number of
                // suggestions.
                Constants.LOG.info("[CVC-Cmd] Loaded {} learned command trees from disk", loaded.size());
            }
        } catch (IOException | JsonParseException e) {
            Constants.LOG.error("[CVC-Cmd] Failed to load learned commands", e);
        }
    }

    /**
     * Save learned commands to disk through {@link JsonFileHelper} if
     * anything changed since the last load or save.
     */
    public void saveLearned() {
        if (!dirty) return;
        // Cleared before the snapshot, so a suggestion learned while the file is written sets it
        // again. A failed write sets it back and the next tick or flush retries.
        dirty = false;
        Path dataPath = Services.PLATFORM.getConfigDir().resolve(DATA_FILE);

        try {
            // Each set is copied into a TreeSet, so the JSON lists every command's suggestions in
            // sorted order and the write does not iterate the live concurrent sets.
            Map<String, Set<String>> toSave = new java.util.LinkedHashMap<>();
            for (Map.Entry<String, Set<String>> entry : learnedSuggestions.entrySet()) {
                toSave.put(entry.getKey(), new TreeSet<>(entry.getValue()));
            }
            JsonFileHelper.writeJson(dataPath, GSON, toSave);
            Constants.LOG.debug("[CVC-Cmd] Saved learned commands to disk");
        } catch (IOException | RuntimeException e) {
            dirty = true;
            Constants.LOG.error("[CVC-Cmd] Failed to save learned commands", e);
        }
    }

    /**
     * Called repeatedly by its caller; when nothing is dirty it returns without touching the disk.
     */
    public void tickAutoSave() {
        if (dirty) {
            saveLearned();
        }
    }

    public void flushPending() {
        if (dirty) {
            saveLearned();
        }
    }

    /**
     * Does the same as flushPending: one last save if anything is still unsaved.
     */
    public void flushAndShutdown() {
        flushPending();
    }
}
