/*
 * Client game-bus handlers that drive the shared logic from NeoForge events. Each client tick,
 * once a player exists and common setup is done, it drains key presses, advances the login region
 * fetch, optionally polls regions and ticks the command system. Incoming system and player chat is
 * wrapped in a ChatMessageContext and dropped when ChatHandler.onChatMessage returns false, while
 * outgoing slash commands can be swallowed by ChatHandler.onOutgoingCommand. Logging out and
 * client shutdown flush pending state, and after translucent blocks three world renderers share
 * one buffer source that is flushed once. The key mappings read here are static fields filled by
 * NeoForgeClientModEvents.
 */
package com.selnora.companion.neoforge.client;

import com.selnora.companion.CommonClass;
import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatHandler;
import com.selnora.companion.chat.ChatMessageContext;
import com.selnora.companion.chat.MessageKind;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.feature.RegionPoller;
import com.selnora.companion.gui.ConfigScreen;
import com.selnora.companion.gui.QuickActionScreen;
import com.selnora.companion.gui.ShopSignGeneratorScreen;
import com.selnora.companion.platform.Services;
import com.selnora.companion.render.BlockHighlightRenderer;
import com.selnora.companion.render.RegionRenderer;
import com.selnora.companion.render.SelectionRenderer;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;

/**
 * All client-side game-loop event subscribers for NeoForge.
 * Chat events use HIGHEST priority so the filter runs before other mods that may
 * also listen at NORMAL (the default).
 */
@EventBusSubscriber(modid = "selnora_companion", value = Dist.CLIENT)
public final class NeoForgeClientGameEvents {

    private NeoForgeClientGameEvents() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Ticks also fire on the title screen and while joining, and mc.player is null until a
        // world is entered, so everything below waits for a live player.
        if (mc == null || mc.player == null) {
            return;
        }

        // CommonClass.getConfig() is read only once shared initialization reports done, so early
        // ticks do nothing.
        if (!CommonClass.isInitialized()) {
            return;
        }
        CVCConfig config = CommonClass.getConfig();

        // Key presses are handled first, so a toggle that turns regions on has already called
        // pollNow before the periodic poller runs in the same tick.
        handleKeybindings(mc, config);
        handleLoginRegionFetch(mc);

        // Periodic polling runs only when the config enables polling while walking; the toggle key
        // can still poll on demand.
        if (config.isPollRegionsOnWalk()) {
            RegionPoller.getInstance().tick(mc, config);
        }

        CommonClass.tickCommandSystem();
    }

    // -------------------------------------------------------------------------
    // Chat filtering
    // -------------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSystemMessageReceived(ClientChatReceivedEvent.System event) {
        // Overlay messages go to the action bar above the hotbar; they bypass the filter and are
        // always shown.
        if (event.isOverlay()) {
            return;
        }
        String messageText = event.getMessage().getString();
        // System messages carry no sender, so the name and UUID are null and the SYSTEM kind tells
        // ChatHandler how to treat the text.
        ChatMessageContext ctx = new ChatMessageContext(
                messageText,
                null,
                null,
                MessageKind.SYSTEM,
                System.currentTimeMillis()
        );
        boolean allowed = ChatHandler.onChatMessage(ctx);
        // Only the length and the verdict are logged, never the text, and the guard skips building
        // the log arguments when debug logging is off.
        if (com.selnora.companion.Constants.LOG.isDebugEnabled()) {
            com.selnora.companion.Constants.LOG.debug("[CVC] System message received: length={}, allowed={}",
                messageText.length(), allowed);
        }
        // A false verdict cancels the event, so the message is not added to the chat window.
        if (!allowed) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPlayerChatReceived(ClientChatReceivedEvent.Player event) {
        // getString() flattens the component to plain text, so colours and click actions are not
        // part of what the filter sees.
        String messageText = event.getMessage().getString();
        // A null or nil UUID becomes null here, so server-sent player messages reach ChatHandler
        // without a sender.
        UUID senderId = resolveSenderId(event.getSender());
        // The name comes from the tab list, so it is null when the sender is not listed or no
        // connection exists.
        String senderName = resolveSenderName(senderId);
        ChatMessageContext ctx = new ChatMessageContext(
                messageText,
                senderName,
                senderId,
                MessageKind.PLAYER_CHAT,
                System.currentTimeMillis()
        );
        boolean allowed = ChatHandler.onChatMessage(ctx);
        if (com.selnora.companion.Constants.LOG.isDebugEnabled()) {
            com.selnora.companion.Constants.LOG.debug("[CVC] Player chat received: length={}, allowed={}",
                messageText.length(), allowed);
        }
        if (!allowed) {
            event.setCanceled(true);
        }
    }

    /**
     * A typed command that is handled locally is cancelled, so it never reaches the server.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClientChat(ClientChatEvent event) {
        String message = event.getMessage();
        // Only slash-prefixed text is checked, and the slash is stripped first: "/home" reaches
        // ChatHandler.onOutgoingCommand as "home", and a false result stops it being sent, while
        // any other text always passes.
        if (message.startsWith("/") && !ChatHandler.onOutgoingCommand(message.substring(1))) {
            event.setCanceled(true);
        }
    }

    // -------------------------------------------------------------------------
    // Session lifecycle
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Pending work is flushed first, then ChatHandler is told the connection is ending.
        CommonClass.flushPending();
        ChatHandler.onDisconnect();
    }

    @SubscribeEvent
    public static void onClientStopping(ClientStoppingEvent event) {
        // Shutdown flushes through flushAndShutdown on its own rather than relying on onLoggingOut
        // having run.
        CommonClass.flushAndShutdown();
    }

    // -------------------------------------------------------------------------
    // Private helpers
    // -------------------------------------------------------------------------

    private static UUID resolveSenderId(UUID rawSenderId) {
        // Server system messages use Util.NIL_UUID as the sender (the server itself).
        return (rawSenderId == null || rawSenderId.equals(Util.NIL_UUID)) ? null : rawSenderId;
    }

    /**
     * Looks the sender up in the client's player list; each step returns null instead of failing
     * when a piece is missing.
     */
    private static String resolveSenderName(UUID senderId) {
        if (senderId == null) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getConnection() == null) {
            return null;
        }
        // getPlayerInfo returns null for a UUID with no tab-list entry, for example a player who
        // has just left.
        PlayerInfo info = mc.getConnection().getPlayerInfo(senderId);
        return (info != null && info.getProfile() != null) ? info.getProfile().getName() : null;
    }

    private static void handleLoginRegionFetch(Minecraft mc) {
        CommonClass.tickLoginRegionFetch(mc);
    }

    /**
     * Each mapping is null-checked because the static fields stay null until key mappings are
     * registered, and each while loop drains every queued click, so two presses in one tick act
     * twice.
     */
    private static void handleKeybindings(Minecraft mc, CVCConfig config) {
        // Don't process game input if a GUI is open
        if (mc.screen != null) {
            // With a screen open, presses belong to that screen and no clicks are consumed here.
            return;
        }

        if (NeoForgeClientModEvents.toggleRegionsKey != null) {
            while (NeoForgeClientModEvents.toggleRegionsKey.consumeClick()) {
                // Visibility is flipped in the config itself, so two presses in one tick go ON
                // then OFF and end where they started.
                boolean newState = !config.isRegionsVisible();
                config.setRegionsVisible(newState);
                com.selnora.companion.Constants.LOG.info("[CVC] Region visualization toggled: {}", newState ? "ON" : "OFF");
                // Turning regions on polls at once so they show without waiting for the periodic
                // poller; turning them off needs no fresh data.
                if (newState) {
                    com.selnora.companion.feature.RegionPoller.getInstance().pollNow(mc);
                }
                if (mc.player != null) {
                    // The § codes colour the text green for ON and red for OFF, and true puts it
                    // on the action bar instead of in chat.
                    String message = newState ? "§a[CVC] Region visualization: ON" : "§c[CVC] Region visualization: OFF";
                    mc.player.displayClientMessage(Component.literal(message), true);
                }
            }
        }
        if (NeoForgeClientModEvents.quickActionKey != null) {
            while (NeoForgeClientModEvents.quickActionKey.consumeClick()) {
                // Several queued presses each open a fresh screen, and the last one stays.
                mc.setScreen(new QuickActionScreen());
            }
        }
        if (NeoForgeClientModEvents.openConfigKey != null) {
            while (NeoForgeClientModEvents.openConfigKey.consumeClick()) {
                mc.setScreen(new ConfigScreen(null));
            }
        }
        if (NeoForgeClientModEvents.shopGeneratorKey != null) {
            while (NeoForgeClientModEvents.shopGeneratorKey.consumeClick()) {
                mc.setScreen(new ShopSignGeneratorScreen());
            }
        }
        if (NeoForgeClientModEvents.hubKey != null) {
            while (NeoForgeClientModEvents.hubKey.consumeClick()) {
                // Hub and home send fixed commands, while spawn reads its command from the config
                // on every press, so a changed spawn command applies without re-registering keys.
                Services.PLATFORM.sendChatCommand("hub");
            }
        }
        if (NeoForgeClientModEvents.spawnKey != null) {
            while (NeoForgeClientModEvents.spawnKey.consumeClick()) {
                Services.PLATFORM.sendChatCommand(CommonClass.getConfig().getSpawnCommand());
            }
        }
        if (NeoForgeClientModEvents.homeKey != null) {
            while (NeoForgeClientModEvents.homeKey.consumeClick()) {
                Services.PLATFORM.sendChatCommand("home");
            }
        }
    }

    // -------------------------------------------------------------------------
    // World rendering
    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without both a player and a level, for example on menus.
        if (mc.player == null || mc.level == null) {
            return;
        }

        Camera camera = mc.gameRenderer.getMainCamera();
        PoseStack poseStack = event.getPoseStack();
        // A missing pose stack is replaced by a new identity stack so the renderers always get
        // one.
        if (poseStack == null) {
            poseStack = new PoseStack();
        }

        // All three renderers write into the client's shared buffer source.
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();

        RegionRenderer.render(poseStack, camera, bufferSource);
        SelectionRenderer.render(poseStack, camera, bufferSource);
        BlockHighlightRenderer.render(poseStack, camera, bufferSource);

        // One endBatch flushes everything the three renderers queued, so their geometry is drawn
        // at this stage.
        bufferSource.endBatch();
    }
}
