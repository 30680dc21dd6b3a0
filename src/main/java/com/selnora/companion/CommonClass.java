/*
 * Holds the client's shared singletons as static fields and drives their per-tick and lifecycle
 * work. init() loads the config, builds the session policy and login fetcher on it, then creates
 * the managers, and every getter returns null until then. The tick methods do nothing before init
 * finishes. resetSessionState clears per-connection state on disconnect but keeps the managers,
 * and the flush methods persist pending data. The two lastApplied fields remember what was last
 * pushed into the client command tree, so the tree is rebuilt only when those inputs change.
 */
package com.selnora.companion;

import com.selnora.companion.chat.ChatHandler;
import com.selnora.companion.command.CommandLearner;
import com.selnora.companion.command.CommandTreeInjector;
import com.selnora.companion.command.ServerCommandRegistry;
import com.selnora.companion.compat.ShaderPackCompat;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.data.RegionManager;
import com.selnora.companion.data.SelectionManager;
import com.selnora.companion.feature.rank.QuickRankStateManager;
import com.selnora.companion.platform.Services;
import com.selnora.companion.render.BlockHighlightRenderer;
import com.selnora.companion.render.CVCRenderPipelines;
import com.selnora.companion.server.SelnoraSessionPolicy;
import com.selnora.companion.server.LoginRegionListFetcher;
import com.selnora.companion.util.ClientCommandSender;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.SharedSuggestionProvider;

public class CommonClass {
    private static CVCConfig config;
    private static RegionManager regionManager;
    private static SelectionManager selectionManager;
    private static ServerCommandRegistry commandRegistry;
    private static CommandLearner commandLearner;
    private static QuickRankStateManager quickRankStateManager;
    private static SelnoraSessionPolicy sessionPolicy;
    private static LoginRegionListFetcher loginRegionListFetcher;
    /**
     * Config policy revision last applied to the client command tree; tickCommandSystem rebuilds
     * the tree whenever the config reports a different value.
     */
    private static long lastAppliedServerPolicyRevision = -1L;
    /**
     * Allowed flag last applied to the command tree; null means nothing has been applied for this
     * connection, which forces a rebuild on the next tick.
     */
    private static Boolean lastAppliedServerInteractionAllowed = null;
    /**
     * Set only as init's last step, so if anything in init throws, the ticks stay no-ops and a
     * later init call runs again.
     */
    private static boolean initialized = false;
    /** The connection's dispatcher last handed to CommandTreeInjector; a new one means a new tree. */
    private static CommandDispatcher<SharedSuggestionProvider> lastSeenCommandDispatcher;

    private CommonClass() {
        // Utility class
    }

    /**
     * A repeat call only logs a warning, so the objects built by the first call are never
     * replaced.
     */
    public static void init() {
        if (initialized) {
            Constants.LOG.warn("CommonClass.init() called multiple times!");
            return;
        }

        Constants.LOG.info("Initializing {} on {} in {} environment",
            Constants.MOD_NAME,
            Services.PLATFORM.getPlatformName(),
            Services.PLATFORM.getEnvironmentName());

        // Warn when a shader mod is installed, since overlays may not render
        // while a shader pack is active.
        if (ShaderPackCompat.isShaderModInstalled()) {
            Constants.LOG.info("Iris/Oculus is installed -- if a shader pack is "
                + "active, region and selection overlays may not display correctly "
                + "(known limitation shared with Litematica/MiniHUD).");
        }

        // Load configuration
        config = CVCConfig.load();
        // Seeded from the loaded config so later rebuilds follow real revision changes; the first
        // tick rebuilds anyway because the flag below is null.
        lastAppliedServerPolicyRevision = config.getServerPolicyRevision();
        lastAppliedServerInteractionAllowed = null;
        sessionPolicy = new SelnoraSessionPolicy(CommonClass::getConfig);
        loginRegionListFetcher = new LoginRegionListFetcher(sessionPolicy);

        // Touch the render pipelines early so they are set up during init.
        CVCRenderPipelines.touch();

        // Initialize managers
        regionManager = new RegionManager();
        selectionManager = new SelectionManager();
        commandRegistry = new ServerCommandRegistry();
        commandRegistry.registerStaticCommands();
        // The learner is built after the registry because it takes the registry as its constructor
        // argument.
        commandRegistry.loadLearned();
        commandLearner = new CommandLearner(commandRegistry);
        quickRankStateManager = new QuickRankStateManager();

        initialized = true;
        Constants.LOG.info("{} common initialization complete!", Constants.MOD_NAME);
    }

    // ---- Getters ----

    public static CVCConfig getConfig() {
        return config;
    }

    public static RegionManager getRegionManager() {
        return regionManager;
    }

    public static SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public static ServerCommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    public static CommandLearner getCommandLearner() {
        return commandLearner;
    }

    public static QuickRankStateManager getQuickRankStateManager() {
        return quickRankStateManager;
    }

    public static SelnoraSessionPolicy getSessionPolicy() {
        return sessionPolicy;
    }

    public static boolean isServerInteractionAllowed() {
        return sessionPolicy != null && sessionPolicy.isServerInteractionAllowed();
    }

    public static void tickLoginRegionFetch(Minecraft client) {
        if (!initialized || loginRegionListFetcher == null) {
            return;
        }
        loginRegionListFetcher.tick(client);
    }

    /**
     * Clears per-connection state but keeps config and managers; each step is null-checked, so a
     * call before init does nothing harmful.
     */
    public static void resetSessionState() {
        if (sessionPolicy != null) {
            sessionPolicy.resetConnectionCache();
        }
        if (loginRegionListFetcher != null) {
            loginRegionListFetcher.reset();
        }
        // The tick is skipped while there is no player, so the rank manager never sees the
        // disconnect itself; without this, no probes follow the next connect.
        if (quickRankStateManager != null) {
            quickRankStateManager.resetSession();
        }
        // Back to null so the first tick of the next connection rebuilds the client command tree
        // even if neither policy input changed.
        lastAppliedServerInteractionAllowed = null;
        BlockHighlightRenderer.clearCachedFaces();
    }

    /**
     * Order per tick: rank manager, learner, server tree check, client tree refresh, auto-save,
     * then any pending region-list page request.
     */
    public static void tickCommandSystem() {
        if (!initialized) return;

        if (quickRankStateManager != null) {
            quickRankStateManager.tick(config);
        }

        if (commandLearner != null) {
            commandLearner.tick();
        }

        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        // Compared by identity. A different dispatcher object from the connection, as after a
        // reconnect, counts as a newly received server tree and is injected once; the same object
        // on later ticks is skipped.
        if (connection != null && connection.getCommands() != lastSeenCommandDispatcher) {
            lastSeenCommandDispatcher = connection.getCommands();
            CommandTreeInjector.onServerCommandTreeReceived(lastSeenCommandDispatcher);
        }

        long currentPolicyRevision = config != null ? config.getServerPolicyRevision() : -1L;
        boolean serverInteractionAllowed = isServerInteractionAllowed();
        // Rebuilds when any input moved, e.g. applied revision 3 with the config now at 4, allowed
        // flipping, or the flag reset to null; both values are then stored.
        if (currentPolicyRevision != lastAppliedServerPolicyRevision
                || lastAppliedServerInteractionAllowed == null
                || serverInteractionAllowed != lastAppliedServerInteractionAllowed) {
            CommandTreeInjector.refreshClientCommandTree();
            lastAppliedServerPolicyRevision = currentPolicyRevision;
            lastAppliedServerInteractionAllowed = serverInteractionAllowed;
        }

        if (commandRegistry != null) {
            commandRegistry.tickAutoSave();
        }
        // Peeks instead of consuming so the page request survives a blocked or failed send: it
        // stays queued while interaction is disallowed and is cleared only when sendTrackedCommand
        // reports success.
        ChatHandler.peekRegionListNextPageRequest().ifPresent(page -> {
            if (!isServerInteractionAllowed()) {
                return;
            }
            if (ClientCommandSender.sendTrackedCommand(Minecraft.getInstance(), "rg list " + page)) {
                ChatHandler.clearRegionListNextPageRequest();
            }
        });
    }

    /**
     * Each target is null-checked, so a call before or partway through init only flushes what
     * exists.
     */
    public static void flushPending() {
        if (config != null) {
            config.flushPending();
        }
        if (regionManager != null) {
            regionManager.flushPending();
        }
        if (commandRegistry != null) {
            commandRegistry.flushPending();
        }
        if (quickRankStateManager != null) {
            quickRankStateManager.flushPending();
        }
    }

    /**
     * Same order and null checks as flushPending, but calls each target's flushAndShutdown.
     */
    public static void flushAndShutdown() {
        if (config != null) {
            config.flushAndShutdown();
        }
        if (regionManager != null) {
            regionManager.flushAndShutdown();
        }
        if (commandRegistry != null) {
            commandRegistry.flushAndShutdown();
        }
        if (quickRankStateManager != null) {
            quickRankStateManager.flushAndShutdown();
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
