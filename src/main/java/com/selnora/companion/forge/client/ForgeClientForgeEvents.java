/*
 * Bridges Forge client events to the mod's shared chat, command and region logic. On each client
 * tick it first logs any captured listener failures. Once a player exists and CommonClass is
 * initialized, it registers the chat and logout listeners a single time, then runs keybinding,
 * login region fetch, region polling and command-system work. Each chat listener wraps the text it
 * sees, asks ChatHandler whether to keep it, and cancels the event when ChatHandler says no.
 * Listener exceptions never propagate; they feed shared failure counters that the tick later logs.
 */
package com.selnora.companion.forge.client;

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

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.SystemMessageReceivedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "selnora_companion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ForgeClientForgeEvents {

    /**
     * Guards registerChatListener so that calling it from every tick adds listeners to the buses
     * only on the first call.
     */
    private static boolean chatListenerRegistered = false;

    private ForgeClientForgeEvents() {}

    // ===== Chat hooks =====

    /**
     * Register Forge chat and lifecycle listeners. Called from {@link #onClientTick}; only the first call registers.
     */
    public static void registerChatListener() {
        if (chatListenerRegistered) return;
        // Set before any addListener call, so a repeat call never adds a second copy of a
        // listener.
        chatListenerRegistered = true;

        // Byte.MAX_VALUE is the top of the byte priority range.
        SystemMessageReceivedEvent.BUS.addListener(Byte.MAX_VALUE, event -> {
            try {
                // Skip overlays (action bar, etc.) — chat messages only
                if (event.isOverlay()) return false;
                // getString flattens the component to plain text. System messages carry no sender,
                // so the sender name and id stay null.
                String messageText = event.getMessage().getString();
                ChatMessageContext ctx = new ChatMessageContext(messageText, null, null, MessageKind.SYSTEM, System.currentTimeMillis());
                boolean allowed = ChatHandler.onChatMessage(ctx);
                // ChatHandler returns true to keep a message, so its result is inverted for the
                // bus, where true cancels.
                return !allowed; // true = cancel
            } catch (Exception e) {
                // Returning false after a failure lets the message through instead of hiding it.
                captureDeferredFailure("system-message", e);
                return false;
            }
        });

        // Plain ClientChatReceivedEvent, handled as player chat.
        ClientChatReceivedEvent.BUS.addListener(Byte.MAX_VALUE, event -> {
            try {
                String messageText = event.getMessage().getString();
                // A null or NIL_UUID sender becomes null, which makes resolveSenderName return
                // null without a lookup.
                UUID senderId = resolveSenderId(event.getSender());
                String senderName = resolveSenderName(senderId);
                ChatMessageContext ctx = new ChatMessageContext(messageText, senderName, senderId, MessageKind.PLAYER_CHAT, System.currentTimeMillis());
                boolean allowed = ChatHandler.onChatMessage(ctx);
                return !allowed; // true = cancel
            } catch (Exception e) {
                captureDeferredFailure("disguised-player-chat", e);
                return false;
            }
        });

        // Same handling as the plain listener above, but on the Player subtype's bus and with its
        // own failure label.
        ClientChatReceivedEvent.Player.BUS.addListener(Byte.MAX_VALUE, event -> {
            try {
                String messageText = event.getMessage().getString();
                UUID senderId = resolveSenderId(event.getSender());
                String senderName = resolveSenderName(senderId);
                ChatMessageContext ctx = new ChatMessageContext(messageText, senderName, senderId, MessageKind.PLAYER_CHAT, System.currentTimeMillis());
                boolean allowed = ChatHandler.onChatMessage(ctx);
                return !allowed; // true = cancel
            } catch (Exception e) {
                captureDeferredFailure("player-chat", e);
                return false;
            }
        });

        // A typed command that is handled locally is cancelled, so it never reaches the server.
        ClientChatEvent.BUS.addListener(Byte.MAX_VALUE, event -> {
            try {
                // Only text starting with "/" is inspected, so plain chat is never cancelled here.
                // For "/home", ChatHandler receives "home", and a false result cancels the event.
                return event.getMessage().startsWith("/")
                        && !ChatHandler.onOutgoingCommand(event.getMessage().substring(1)); // true = cancel
            } catch (Exception e) {
                captureDeferredFailure("outgoing-command", e);
                return false;
            }
        });

        // Registered without a priority, unlike the chat listeners.
        ClientPlayerNetworkEvent.LoggingOut.BUS.addListener(event -> {
            // Separate try blocks let ChatHandler.onDisconnect still run when flushing pending
            // work fails.
            try {
                CommonClass.flushPending();
            } catch (Exception e) {
                captureDeferredFailure("logout-flushPending", e);
            }
            try {
                ChatHandler.onDisconnect();
            } catch (Exception e) {
                captureDeferredFailure("logout-disconnect", e);
            }
        });

        Constants.LOG.info("[CVC] Registered chat listeners (SystemMessageReceivedEvent + ClientChatReceivedEvent + ClientChatReceivedEvent.Player + ClientChatEvent + ClientPlayerNetworkEvent.LoggingOut)");
    }

    // ===== Deferred failure signal =====
    //
    // Listener failures are counted rather than logged on the spot; the tick reports the count and a
    // bounded summary (type + sanitized message) of the first failure, at most once per interval.
    private static final AtomicInteger deferredFailureCount = new AtomicInteger();
    /**
     * Keeps only the first failure summary: compareAndSet from null means later failures only
     * raise the count, and this value is never cleared.
     */
    private static final AtomicReference<String> firstDeferredFailure = new AtomicReference<>();
    /**
     * These hold the count and time of the last log line, so the same total is never logged twice
     * and reports stay at least FAILURE_REPORT_INTERVAL_MS apart.
     */
    private static volatile int lastReportedDeferredFailureCount = 0;
    private static volatile long lastDeferredFailureReportTime = 0L;
    private static final long FAILURE_REPORT_INTERVAL_MS = 30_000L;

    /**
     * The atomic increment and compare-and-set count every failure from concurrent listeners while
     * keeping only the earliest summary.
     */
    private static void captureDeferredFailure(String context, Exception e) {
        deferredFailureCount.incrementAndGet();
        firstDeferredFailure.compareAndSet(null,
                context + ": " + e.getClass().getName() + ": " + sanitizeFailureMessage(e.getMessage()));
    }

    private static String sanitizeFailureMessage(String message) {
        // Null or whitespace-only messages get a placeholder, so the summary never shows "null" or
        // an empty tail.
        if (message == null || message.isBlank()) return "<no message>";
        // Line breaks become spaces so the summary fits on one log line. Longer text is cut: a
        // 200-character message keeps its first 160 characters plus an ellipsis.
        String sanitized = message.replace('\r', ' ').replace('\n', ' ').strip();
        return sanitized.length() > 160 ? sanitized.substring(0, 160) + "\u2026" : sanitized;
    }

    private static void reportDeferredFailuresIfNeeded() {
        int count = deferredFailureCount.get();
        // Nothing is logged when there are no failures, or when none occurred since the last
        // report.
        if (count <= 0 || count == lastReportedDeferredFailureCount) return;
        long now = System.currentTimeMillis();
        // Because the last report time starts at 0, the first failure is logged on the next tick.
        // After that, new failures wait out the interval: if count 3 is logged at t=0 and count 5
        // is reached at t=10s, count 5 is held until t=30s.
        if (now - lastDeferredFailureReportTime < FAILURE_REPORT_INTERVAL_MS) return;

        // Both fields are updated only when a report is actually written.
        lastReportedDeferredFailureCount = count;
        lastDeferredFailureReportTime = now;

        String firstFailure = firstDeferredFailure.get();
        Constants.LOG.warn("[CVC] Deferred Forge chat/logout listener failures captured: count={}, firstFailure={}",
                count, firstFailure != null ? firstFailure : "<none>");
    }

    // ===== Sender resolution =====

    /**
     * Treat the sender UUID as real only when it is neither {@code null} nor the vanilla sentinel
     * {@link net.minecraft.Util#NIL_UUID NIL_UUID}; otherwise the message is treated as having no player sender.
     */
    private static UUID resolveSenderId(UUID rawSenderId) {
        return (rawSenderId != null && !rawSenderId.equals(Util.NIL_UUID)) ? rawSenderId : null;
    }

    /**
     * Looks the sender up in the current connection's player list. Returns null when there is no
     * sender, connection, matching entry or profile, or when any exception is thrown.
     */
    private static String resolveSenderName(UUID senderId) {
        if (senderId == null) return null;
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null || mc.getConnection() == null) return null;

            PlayerInfo info = mc.getConnection().getPlayerInfo(senderId);
            if (info == null || info.getProfile() == null) return null;

            return info.getProfile().getName();
        } catch (Exception ignored) {
            return null;
        }
    }

    // ===== Tick and keybindings (Forge-only hooks) =====

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent.Post event) {
        // Report deferred chat/logout listener failures before early-returning on playerless ticks.
        reportDeferredFailuresIfNeeded();

        Minecraft mc = Minecraft.getInstance();
        // Ticks without a player stop here, so listeners are not registered and keys are not
        // handled until the player is in a world.
        if (mc == null || mc.player == null) return;

        // Waits for shared state to be initialized, which getConfig below relies on.
        if (!CommonClass.isInitialized()) return;

        // After the first call this returns at once because of chatListenerRegistered.
        registerChatListener();

        CVCConfig config = CommonClass.getConfig();

        handleKeybindings(mc, config);

        handleLoginRegionFetch(mc);

        // Region polling runs per tick only when this option is on. The toggle key's pollNow call
        // does not depend on it.
        if (config.isPollRegionsOnWalk()) {
            RegionPoller.getInstance().tick(mc, config);
        }

        CommonClass.tickCommandSystem();
    }

    private static void handleLoginRegionFetch(Minecraft mc) {
        CommonClass.tickLoginRegionFetch(mc);
    }

    private static void handleKeybindings(Minecraft mc, CVCConfig config) {
        // No key is consumed while any screen is open. The check runs once, so later keys are
        // still handled in a tick where an earlier key opened a screen.
        if (mc.screen != null) return;

        // Each key field stays null until ForgeClientModEvents registers it.
        if (ForgeClientModEvents.toggleRegionsKey != null) {
            // The loop drains every queued press. Two presses in one tick flip visibility twice,
            // ending at the starting state, with one pollNow call.
            while (ForgeClientModEvents.toggleRegionsKey.consumeClick()) {
                boolean newState = !config.isRegionsVisible();
                config.setRegionsVisible(newState);
                Constants.LOG.info("[CVC] Region visualization toggled: {}", newState ? "ON" : "OFF");

                if (newState) {
                    RegionPoller.getInstance().pollNow(mc);
                }

                if (mc.player != null) {
                    String message = newState ? "\u00A7a[CVC] Region visualization: ON" : "\u00A7c[CVC] Region visualization: OFF";
                    // The true argument shows the text on the action bar, and the section-sign
                    // codes colour it green for ON and red for OFF.
                    mc.player.displayClientMessage(Component.literal(message), true);
                }
            }
        }

        if (ForgeClientModEvents.quickActionKey != null) {
            while (ForgeClientModEvents.quickActionKey.consumeClick()) {
                // Each queued press creates a new screen, and the last one created stays open.
                mc.setScreen(new QuickActionScreen());
            }
        }

        if (ForgeClientModEvents.openConfigKey != null) {
            while (ForgeClientModEvents.openConfigKey.consumeClick()) {
                mc.setScreen(new ConfigScreen(null));
            }
        }

        if (ForgeClientModEvents.shopGeneratorKey != null) {
            while (ForgeClientModEvents.shopGeneratorKey.consumeClick()) {
                mc.setScreen(new ShopSignGeneratorScreen());
            }
        }

        if (ForgeClientModEvents.hubKey != null) {
            while (ForgeClientModEvents.hubKey.consumeClick()) {
                // Each queued press sends one command through the platform service.
                Services.PLATFORM.sendChatCommand("hub");
            }
        }

        if (ForgeClientModEvents.spawnKey != null) {
            while (ForgeClientModEvents.spawnKey.consumeClick()) {
                // The spawn command is reread from config on every press, while the hub and home
                // commands are fixed strings.
                Services.PLATFORM.sendChatCommand(CommonClass.getConfig().getSpawnCommand());
            }
        }

        if (ForgeClientModEvents.homeKey != null) {
            while (ForgeClientModEvents.homeKey.consumeClick()) {
                Services.PLATFORM.sendChatCommand("home");
            }
        }
    }
}
