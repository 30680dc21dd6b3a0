/*
 * Adds autocomplete-only nodes to the client's Brigadier command tree. These are a local companion
 * root with ignore, unignore and ignorelist subcommands and, when the session policy, config and
 * registry allow it, literals and suggestion arguments taken from ServerCommandRegistry, plus
 * player-name arguments for a few fixed commands. onServerCommandTreeReceived keeps a weak
 * reference to the dispatcher it gets and injects into it; refreshClientCommandTree reuses that
 * dispatcher, first removing the server-derived nodes recorded by the previous pass. An
 * InjectionTracker records each root, root child and nested child a pass added, so removal targets
 * only those names, and companion nodes are never recorded, so they persist across refreshes.
 * Removal edits CommandNode's private maps through reflection, and the dispatcher reference and
 * current tracker are shared static volatile state.
 */
package com.selnora.companion.command;

import com.selnora.companion.CommonClass;
import com.selnora.companion.Constants;
import com.selnora.companion.client.PlayerNameHelper;
import com.selnora.companion.platform.Services;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Injects commands into the Brigadier command tree so they appear in the
 * client's tab-completion. The injected nodes exist only for autocomplete.
 *
 * <p>The local {@code /companion} command is always injected. Server-derived
 * literal subcommands and suggestions from the {@link ServerCommandRegistry}
 * are injected only when the session policy allows it. Server-derived nodes
 * added by the previous injection are tracked so they can be removed before
 * re-injecting on refresh.
 *
 * @see ServerCommandRegistry
 */
public final class CommandTreeInjector {
    /**
     * Name of the greedy-string argument node added under server-derived roots; it is also the key
     * recorded in the tracker and removed on refresh, so it has to differ from real argument names
     * such as "player".
     */
    private static final String SUGGESTION_ARG_NAME = "cvc_suggestion";

    private CommandTreeInjector() {}

    /** Commands that always get a suggestion argument, even without registered suggestions. */
    private static final Set<String> ALWAYS_SUGGEST_COMMANDS = Set.of("level");

    /** Root commands where the player's first argument should offer online
     *  player-name completion alongside any server-registered literals. */
    private static final Set<String> PLAYER_NAME_ROOT_COMMANDS = Set.of("trade");

    /** Commands whose player-name argument appears after a fixed literal.
     *  Map key is the root command, value is the set of literal subcommands
     *  that should be augmented with a player-name argument. */
    private static final Map<String, Set<String>> PLAYER_NAME_AFTER_LITERAL = Map.of(
        "money", Set.of("pay")
    );

    /**
     * Weak reference to the command dispatcher from the most recent
     * {@code onServerCommandTreeReceived()} call, so
     * {@code refreshClientCommandTree()} can re-inject commands without
     * waiting for the next server packet.
     */
    private static volatile WeakReference<CommandDispatcher<SharedSuggestionProvider>> dispatcherRef = new WeakReference<>(null);
    /**
     * Tracker for the most recent server-derived pass only; it is replaced by an empty one before
     * each pass, so a pass that is skipped by policy or config leaves nothing to remove on the
     * next refresh.
     */
    private static volatile InjectionTracker injectedServerNodes = new InjectionTracker();

    /**
     * Resolved once at class load; if any field is missing, getCommandNodeField throws
     * ExceptionInInitializerError and the class fails to initialize. Brigadier indexes each child
     * in children and again in literals or arguments, so removal must clear all three.
     */
    private static final Field COMMAND_NODE_CHILDREN = getCommandNodeField("children");
    private static final Field COMMAND_NODE_LITERALS = getCommandNodeField("literals");
    private static final Field COMMAND_NODE_ARGUMENTS = getCommandNodeField("arguments");

    /**
     * Re-injects all locally-owned command completions, plus server-derived
     * literal subcommands if allowed by the active session policy.
     */
    public static void onServerCommandTreeReceived(CommandDispatcher<SharedSuggestionProvider> dispatcher) {
        // A weak reference lets refresh reach this dispatcher without keeping an outdated tree
        // alive once nothing else holds it.
        dispatcherRef = new WeakReference<>(dispatcher);
        // Unlike refreshClientCommandTree, nothing is removed before this reset; the old records
        // are discarded and the tracker then holds only what this call adds.
        injectedServerNodes = new InjectionTracker();
        // Companion nodes are injected regardless of policy and before server-derived nodes, and
        // they are never tracked.
        injectCompanionCommands(dispatcher);
        // When the policy denies injection, the tracker stays empty, so the next refresh removes
        // nothing.
        if (isServerCommandInjectionAllowed()) {
            injectedServerNodes = injectAll(dispatcher);
        }
    }

    /**
     * Re-injects command completions into the existing dispatcher without waiting for a
     * server tree packet. Call this after a client-side config change (e.g. toggling
     * commandAutoComplete) so the tree reflects the new setting immediately.
     */
    public static void refreshClientCommandTree() {
        // Null when no tree has been received yet or the dispatcher has been garbage-collected.
        CommandDispatcher<SharedSuggestionProvider> dispatcher = dispatcherRef.get();
        if (dispatcher == null) {
            Constants.LOG.debug("[CVC-Cmd] Cannot refresh — no active command dispatcher");
            return;
        }
        // Must run before the tracker is replaced, because removeInjectedServerNodes reads the
        // static field; reversing the order would lose the records and leave stale nodes, for
        // example literals kept after commandAutoComplete is turned off.
        removeInjectedServerNodes(dispatcher);
        injectedServerNodes = new InjectionTracker();
        // The companion root exists by now, so this takes the merge path; Brigadier's addChild
        // merges into a same-named child instead of adding a duplicate.
        injectCompanionCommands(dispatcher);
        if (isServerCommandInjectionAllowed()) {
            injectedServerNodes = injectAll(dispatcher);
        }
    }

    /**
     * Injects local client-owned command nodes into the tree, merging into an
     * existing root node if one is already present.
     */
    private static void injectCompanionCommands(CommandDispatcher<SharedSuggestionProvider> dispatcher) {
        // The root may already exist, either from the server's tree or from an earlier injection
        // into this dispatcher.
        CommandNode<SharedSuggestionProvider> existingRoot = dispatcher.getRoot().getChild(CompanionCommandHandler.COMMAND_ROOT);
        if (existingRoot == null) {
            // No root yet, so the whole subtree is registered in one step.
            dispatcher.register(
                    LiteralArgumentBuilder.<SharedSuggestionProvider>literal(CompanionCommandHandler.COMMAND_ROOT)
                            .then(LiteralArgumentBuilder.<SharedSuggestionProvider>literal("ignore")
                                    .then(buildIgnorablePlayerNameArg()))
                            .then(LiteralArgumentBuilder.<SharedSuggestionProvider>literal("unignore")
                                    .then(buildBlockedPlayerNameArg()))
                            .then(LiteralArgumentBuilder.<SharedSuggestionProvider>literal("ignorelist"))
            );
            return;
        }

        // Merging piece by piece keeps any children the existing root already has.
        mergeCompanionSubcommand(existingRoot, "ignore", buildIgnorablePlayerNameArg());
        mergeCompanionSubcommand(existingRoot, "unignore", buildBlockedPlayerNameArg());

        // ignorelist takes no argument, so it is added only when absent.
        if (existingRoot.getChild("ignorelist") == null) {
            existingRoot.addChild(LiteralArgumentBuilder.<SharedSuggestionProvider>literal("ignorelist").build());
        }
    }

    /**
     * Creates the subcommand literal with the player argument when missing; otherwise it attaches
     * the argument to the existing literal, where addChild merges it into any existing "player"
     * child.
     */
    private static void mergeCompanionSubcommand(
            CommandNode<SharedSuggestionProvider> root,
            String sub,
            RequiredArgumentBuilder<SharedSuggestionProvider, String> playerArg
    ) {
        CommandNode<SharedSuggestionProvider> subNode = root.getChild(sub);
        if (subNode == null) {
            LiteralCommandNode<SharedSuggestionProvider> subLit = LiteralArgumentBuilder
                    .<SharedSuggestionProvider>literal(sub)
                    .then(playerArg)
                    .build();
            root.addChild(subLit);
        } else {
            subNode.addChild(playerArg.build());
        }
    }

    private static RequiredArgumentBuilder<SharedSuggestionProvider, String> buildIgnorablePlayerNameArg() {
        // Evaluated at suggestion time: it takes the names PlayerNameHelper returns for the
        // lowercased typed text and drops the local player and already-blocked names. For example,
        // if the helper returns Alex, Alice and Alan, the local player is Alex and Alice is
        // blocked, only Alan is offered.
        SuggestionProvider<SharedSuggestionProvider> provider = (context, builder) -> {
            String remaining = builder.getRemainingLowerCase();
            String localName = Services.PLATFORM.getLocalPlayerName();
            // Before initialization the config is null and the blocked-player check is skipped.
            var config = CommonClass.isInitialized() ? CommonClass.getConfig() : null;
            List<String> candidates = PlayerNameHelper.filterPlayerNames(Minecraft.getInstance(), remaining);
            for (String name : candidates) {
                // The local-name comparison ignores case; a null local name disables this
                // exclusion.
                if (localName != null && name.equalsIgnoreCase(localName)) continue;
                if (config != null && config.isPlayerBlocked(name)) continue;
                builder.suggest(name);
            }
            return builder.buildFuture();
        };

        return RequiredArgumentBuilder.<SharedSuggestionProvider, String>argument("player", StringArgumentType.word())
                .suggests(provider);
    }

    private static RequiredArgumentBuilder<SharedSuggestionProvider, String> buildBlockedPlayerNameArg() {
        // Offers blocked names from the config whose lowercase form starts with the typed text,
        // keeping their stored case. Typing "ST" becomes "st" and matches "Steve"; nothing is
        // offered while the config is unavailable.
        SuggestionProvider<SharedSuggestionProvider> provider = (context, builder) -> {
            String remaining = builder.getRemainingLowerCase();
            var config = CommonClass.isInitialized() ? CommonClass.getConfig() : null;
            if (config != null) {
                for (String name : config.getBlockedPlayers()) {
                    if (name.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                        builder.suggest(name);
                    }
                }
            }
            return builder.buildFuture();
        };

        return RequiredArgumentBuilder.<SharedSuggestionProvider, String>argument("player", StringArgumentType.word())
                .suggests(provider);
    }

    /**
     * Builds and injects all server-derived command completions into the Brigadier tree.
     *
     * <p>Any literal that already exists in the dispatcher is left untouched.
     * Only new literals and dynamic suggestions are added.</p>
     *
     * @param dispatcher the Brigadier dispatcher to inject into
     * @return an injection tracker describing exactly what this call added
     */
    private static InjectionTracker injectAll(
            CommandDispatcher<SharedSuggestionProvider> dispatcher
    ) {
        // An uninitialized CommonClass, a policy denial, disabled auto-complete or a missing
        // registry each yield an empty tracker, so no injection happens and nothing is later
        // removed.
        if (!CommonClass.isInitialized()) return new InjectionTracker();
        if (!isServerCommandInjectionAllowed()) {
            Constants.LOG.debug("[CVC-Cmd] Session policy denied server command injection, skipping");
            return new InjectionTracker();
        }
        if (!CommonClass.getConfig().isCommandAutoComplete()) {
            Constants.LOG.debug("[CVC-Cmd] Command auto-complete disabled in config, skipping injection");
            return new InjectionTracker();
        }

        ServerCommandRegistry registry = CommonClass.getCommandRegistry();
        if (registry == null) return new InjectionTracker();

        InjectionTracker tracker = new InjectionTracker();
        // These counters only feed the log message; suggestions counts registry entries, not
        // nodes.
        int injectedLiterals = 0;
        int injectedSuggestions = 0;

        for (String rootCmd : registry.getRootCommands()) {
            Set<String> literals = registry.getLiteralArgs(rootCmd);
            Set<String> suggestions = registry.getSuggestedArgs(rootCmd);
            // "level" always gets a suggestion argument because its provider also offers held-item
            // enchantments, which exist only at suggestion time.
            boolean hasDynamicSource = ALWAYS_SUGGEST_COMMANDS.contains(rootCmd);

            // Nothing to inject if there are no literals, suggestions, or dynamic sources
            if (literals.isEmpty() && suggestions.isEmpty() && !hasDynamicSource) continue;

            // For example, a root with literals {home} and no suggestions gets no argument node,
            // while "level" with no registry suggestions still gets one.
            boolean needsSuggestionArg = !suggestions.isEmpty() || hasDynamicSource;

            CommandNode<SharedSuggestionProvider> existingRoot = dispatcher.getRoot().getChild(rootCmd);

            // A newly built root is recorded as a single created root; its children are not
            // recorded separately, since removing the root drops them all.
            if (existingRoot == null) {
                // Root command doesn't exist yet -- build it fresh
                LiteralArgumentBuilder<SharedSuggestionProvider> builder =
                        LiteralArgumentBuilder.literal(rootCmd);

                for (String lit : literals) {
                    builder.then(LiteralArgumentBuilder.literal(lit));
                }

                if (needsSuggestionArg) {
                    builder.then(buildSuggestionArg(rootCmd, registry));
                }

                dispatcher.register(builder);
                tracker.recordCreatedRoot(rootCmd);
                // Every literal counts here, because the whole root is new.
                injectedLiterals += literals.size();
                injectedSuggestions += suggestions.size();
            } else {
                // Root exists -- only add literal children that aren't already present
                for (String lit : literals) {
                    // Existing literals are skipped, so server-supplied nodes are neither altered
                    // nor recorded for later removal.
                    if (existingRoot.getChild(lit) == null) {
                        LiteralCommandNode<SharedSuggestionProvider> litNode =
                                LiteralArgumentBuilder.<SharedSuggestionProvider>literal(lit).build();
                        existingRoot.addChild(litNode);
                        tracker.recordRootChild(rootCmd, lit);
                        injectedLiterals++;
                    }
                }

                if (needsSuggestionArg) {
                    // This is checked before addChild because the node is always present
                    // afterwards. Only a node this call created is recorded, and addChild merges
                    // into an existing one, so a pre-existing argument keeps its own provider.
                    boolean hadSuggestionArg = existingRoot.getChild(SUGGESTION_ARG_NAME) != null;
                    ArgumentCommandNode<SharedSuggestionProvider, String> suggNode =
                            buildSuggestionArg(rootCmd, registry).build();
                    existingRoot.addChild(suggNode);
                    if (!hadSuggestionArg) {
                        tracker.recordRootChild(rootCmd, SUGGESTION_ARG_NAME);
                    }
                    // Counted even when the node merged into an existing one.
                    injectedSuggestions += suggestions.size();
                }
            }
        }

        // Logged at info only when something was counted; otherwise the message stays at debug.
        if (injectedLiterals > 0 || injectedSuggestions > 0) {
            Constants.LOG.info("[CVC-Cmd] Injected {} literal subcommands, {} dynamic suggestions into Brigadier tree",
                    injectedLiterals, injectedSuggestions);
        } else {
            Constants.LOG.debug("[CVC-Cmd] Brigadier tree injection: no new entries needed");
        }
        // Player-name completion is added regardless of whether anything above was injected.
        injectPlayerNameSuggestions(dispatcher, tracker);
        return tracker;
    }

    /**
     * Delegates to CommonClass; both callers and injectAll consult it.
     */
    private static boolean isServerCommandInjectionAllowed() {
        return CommonClass.isServerInteractionAllowed();
    }

    /**
     * Augments a handful of commands (see
     * {@link #PLAYER_NAME_ROOT_COMMANDS} and {@link #PLAYER_NAME_AFTER_LITERAL})
     * with player-name autocomplete on their player arg. Works whether the
     * root literal is already a server-registered node (extend it) or doesn't
     * exist yet (create it). Never edits the tree when the corresponding arg
     * already exists \u2014 defensive against double-injection on tree packets.
     */
    private static void injectPlayerNameSuggestions(
            CommandDispatcher<SharedSuggestionProvider> dispatcher,
            InjectionTracker tracker
    ) {
        // For each root: when it is missing, register it with a player argument and record the
        // created root; when it exists, add the argument only if no "player" child is present.
        for (String cmd : PLAYER_NAME_ROOT_COMMANDS) {
            CommandNode<SharedSuggestionProvider> root = dispatcher.getRoot().getChild(cmd);
            // A new builder is made for each command, since each insertion needs its own built
            // node.
            RequiredArgumentBuilder<SharedSuggestionProvider, String> playerArg
                    = buildPlayerNameSuggestionArg();
            if (root == null) {
                dispatcher.register(LiteralArgumentBuilder.<SharedSuggestionProvider>literal(cmd)
                        .then(playerArg));
                tracker.recordCreatedRoot(cmd);
            } else if (root.getChild("player") == null) {
                root.addChild(playerArg.build());
                tracker.recordRootChild(cmd, "player");
            }
        }
        // The root is looked up once per entry and updated after a registration, so several
        // subcommands for one root share a single node.
        for (Map.Entry<String, Set<String>> entry : PLAYER_NAME_AFTER_LITERAL.entrySet()) {
            String cmd = entry.getKey();
            CommandNode<SharedSuggestionProvider> root = dispatcher.getRoot().getChild(cmd);
            for (String sub : entry.getValue()) {
                RequiredArgumentBuilder<SharedSuggestionProvider, String> playerArg
                        = buildPlayerNameSuggestionArg();
                // When the root is missing, this registers cmd, sub and player together (for
                // example money, pay, player), records the created root and re-fetches the root,
                // so the next subcommand in the set merges into it instead of registering again.
                if (root == null) {
                    dispatcher.register(LiteralArgumentBuilder.<SharedSuggestionProvider>literal(cmd)
                            .then(LiteralArgumentBuilder.<SharedSuggestionProvider>literal(sub)
                                    .then(playerArg)));
                    tracker.recordCreatedRoot(cmd);
                    root = dispatcher.getRoot().getChild(cmd);
                    continue;
                }
                // A missing sub-literal is recorded as a root child, since removing it also drops
                // its new argument; a player argument added under an existing literal is recorded
                // as a nested child at path [cmd, sub]. The tracker ignores both when the root was
                // created in this pass.
                CommandNode<SharedSuggestionProvider> subNode = root.getChild(sub);
                if (subNode == null) {
                    LiteralCommandNode<SharedSuggestionProvider> subLit
                            = LiteralArgumentBuilder.<SharedSuggestionProvider>literal(sub)
                            .then(playerArg).build();
                    root.addChild(subLit);
                    tracker.recordRootChild(cmd, sub);
                } else if (subNode.getChild("player") == null) {
                    subNode.addChild(playerArg.build());
                    tracker.recordNestedChild(NodePath.of(cmd, sub), "player");
                }
            }
        }
    }

    /**
     * Removes deepest records first, then children of existing roots, then roots created
     * wholesale; each lookup is by name against the current tree.
     */
    private static void removeInjectedServerNodes(CommandDispatcher<SharedSuggestionProvider> dispatcher) {
        InjectionTracker tracker = injectedServerNodes;
        // A null dispatcher or an empty tracker leaves the tree untouched.
        if (dispatcher == null || tracker.isEmpty()) return;

        for (Map.Entry<NodePath, Set<String>> entry : tracker.nestedChildren().entrySet()) {
            // A path that no longer resolves is skipped rather than treated as an error.
            CommandNode<SharedSuggestionProvider> parent = findNode(dispatcher, entry.getKey());
            if (parent == null) continue;
            for (String childName : entry.getValue()) {
                removeChild(parent, childName);
            }
        }

        for (Map.Entry<String, Set<String>> entry : tracker.rootChildren().entrySet()) {
            CommandNode<SharedSuggestionProvider> root = dispatcher.getRoot().getChild(entry.getKey());
            if (root == null) continue;
            for (String childName : entry.getValue()) {
                removeChild(root, childName);
            }
        }

        for (String createdRoot : tracker.createdRoots()) {
            // Removing a created root drops its whole subtree.
            removeChild(dispatcher.getRoot(), createdRoot);
        }
    }

    /**
     * Walks the path name by name from the dispatcher root; it returns null as soon as a segment
     * is missing, and returns the root itself for an empty path.
     */
    private static CommandNode<SharedSuggestionProvider> findNode(
            CommandDispatcher<SharedSuggestionProvider> dispatcher,
            NodePath path
    ) {
        CommandNode<SharedSuggestionProvider> current = dispatcher.getRoot();
        for (String segment : path.segments()) {
            current = current.getChild(segment);
            if (current == null) return null;
        }
        return current;
    }

    /**
     * Removing from a map that lacks the name does nothing, so one call clears a literal or an
     * argument child alike; clearing only children would leave the node reachable through the
     * other map.
     */
    private static void removeChild(CommandNode<SharedSuggestionProvider> parent, String childName) {
        getCommandNodeMap(parent, COMMAND_NODE_CHILDREN).remove(childName);
        getCommandNodeMap(parent, COMMAND_NODE_LITERALS).remove(childName);
        getCommandNodeMap(parent, COMMAND_NODE_ARGUMENTS).remove(childName);
    }

    /**
     * field.get returns a raw Object, hence the unchecked cast; setAccessible was already applied
     * when the field was resolved, and an IllegalAccessException is rethrown as
     * IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, CommandNode<SharedSuggestionProvider>> getCommandNodeMap(
            CommandNode<SharedSuggestionProvider> node,
            Field field
    ) {
        try {
            return (Map<String, CommandNode<SharedSuggestionProvider>>) field.get(node);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Failed to access Brigadier command node field", e);
        }
    }

    /**
     * Looks the field up on CommandNode itself and makes it accessible once; failure surfaces as a
     * class-initialization error.
     */
    private static Field getCommandNodeField(String name) {
        try {
            Field field = CommandNode.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Record equality over the segment list lets the same path reuse one tracker entry; List.of
     * makes the segments immutable and rejects null elements.
     */
    private record NodePath(List<String> segments) {
        private static NodePath of(String... segments) {
            return new NodePath(List.of(segments));
        }
    }

    /**
     * Insertion-ordered sets and maps make removal run in recording order; all three collections
     * are kept within one pass and never merged across passes.
     */
    private static final class InjectionTracker {
        private final Set<String> createdRoots = new LinkedHashSet<>();
        private final Map<String, Set<String>> rootChildren = new LinkedHashMap<>();
        private final Map<NodePath, Set<String>> nestedChildren = new LinkedHashMap<>();

        void recordCreatedRoot(String rootName) {
            createdRoots.add(rootName);
        }

        void recordRootChild(String rootName, String childName) {
            // Children of a root created in this pass are already covered by removing the root;
            // for example, "player" under a newly registered trade root is not recorded.
            if (createdRoots.contains(rootName)) return;
            rootChildren.computeIfAbsent(rootName, ignored -> new LinkedHashSet<>()).add(childName);
        }

        void recordNestedChild(NodePath path, String childName) {
            // Only the first segment is checked against created roots; an empty path is always
            // recorded.
            if (!path.segments().isEmpty() && createdRoots.contains(path.segments().getFirst())) return;
            nestedChildren.computeIfAbsent(path, ignored -> new LinkedHashSet<>()).add(childName);
        }

        /**
         * True only when all three collections are empty, which lets removal return early.
         */
        boolean isEmpty() {
            return createdRoots.isEmpty() && rootChildren.isEmpty() && nestedChildren.isEmpty();
        }

        /**
         * Returns the live collection held by the tracker, not a copy.
         */
        Set<String> createdRoots() {
            return createdRoots;
        }

        Map<String, Set<String>> rootChildren() {
            return rootChildren;
        }

        Map<NodePath, Set<String>> nestedChildren() {
            return nestedChildren;
        }
    }

    /**
     * Builds a {@code player} argument node with a player-name SuggestionProvider.
     */
    private static RequiredArgumentBuilder<SharedSuggestionProvider, String> buildPlayerNameSuggestionArg() {
        // Suggests every name PlayerNameHelper returns for the lowercased typed text, with no
        // exclusions. The argument is named "player", the name injectPlayerNameSuggestions checks
        // before adding one.
        SuggestionProvider<SharedSuggestionProvider> provider = (context, builder) -> {
            String remaining = builder.getRemainingLowerCase();
            List<String> players = PlayerNameHelper.filterPlayerNames(Minecraft.getInstance(), remaining);
            for (String name : players) {
                builder.suggest(name);
            }
            return builder.buildFuture();
        };

        return RequiredArgumentBuilder.<SharedSuggestionProvider, String>argument("player", StringArgumentType.word())
                .suggests(provider);
    }

    /**
     * Builds an argument node with a dynamic {@link SuggestionProvider} that
     * offers the registry's suggested arguments, plus the held item's
     * enchantment names for the {@code level} command.
     */
    private static RequiredArgumentBuilder<SharedSuggestionProvider, String> buildSuggestionArg(
            String rootCmd,
            ServerCommandRegistry registry
    ) {
        // Candidates are built each time suggestions are requested, so registry or held-item
        // changes show without re-injecting. The LinkedHashSet lists enchantments first and drops
        // duplicates; matching is a case-insensitive prefix test, so "sh" matches both "sharpness"
        // and "Shop".
        SuggestionProvider<SharedSuggestionProvider> provider = (context, builder) -> {
            String remaining = builder.getRemainingLowerCase();
            Set<String> candidates = new LinkedHashSet<>();

            if (rootCmd.equals("level")) {
                for (String name : getHeldItemEnchantmentNames()) {
                    candidates.add(name);
                }
            }

            candidates.addAll(registry.getSuggestedArgs(rootCmd));

            for (String candidate : candidates) {
                if (candidate.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                    builder.suggest(candidate);
                }
            }
            return builder.buildFuture();
        };

        // greedyString makes the argument take the rest of the input, spaces included, so the
        // prefix test compares against all remaining text.
        return RequiredArgumentBuilder.<SharedSuggestionProvider, String>argument(
                        SUGGESTION_ARG_NAME, StringArgumentType.greedyString())
                .suggests(provider);
    }

    /**
     * Reads lowercased enchantment display names from the player's main-hand item.
     */
    private static Set<String> getHeldItemEnchantmentNames() {
        // Returns an empty set when there is no player, the main hand is empty or the item has no
        // enchantments.
        Set<String> names = new LinkedHashSet<>();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return names;

        ItemStack heldItem = mc.player.getMainHandItem();
        if (heldItem.isEmpty()) return names;

        // getOrDefault with EMPTY avoids a null component on unenchanted items.
        ItemEnchantments enchantments = heldItem.getOrDefault(
                DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        if (enchantments.isEmpty()) return names;

        for (Holder<Enchantment> holder : enchantments.keySet()) {
            // Uses the enchantment's description text, lowercased so it can be compared with the
            // lowercased typed text; the set keeps one copy of each name.
            String displayName = holder.value().description().getString();
            names.add(displayName.toLowerCase(Locale.ROOT));
        }
        return names;
    }
}
