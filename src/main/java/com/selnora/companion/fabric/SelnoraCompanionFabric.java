package com.selnora.companion.fabric;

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
import com.selnora.companion.render.BlockHighlightRenderer;
import com.selnora.companion.render.RegionRenderer;
import com.selnora.companion.render.SelectionHudRenderer;
import com.selnora.companion.render.SelectionRenderer;
import com.selnora.companion.util.ClientCommandSender;

import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_4597;

/**
 * Fabric entry point for Selnora Companion.
 * Registers keybindings, chat listeners, renderers and the client tick handler.
 */
public class SelnoraCompanionFabric implements ClientModInitializer {

    // Keybindings
    private static class_304 toggleRegionsKey;  // Toggle region visualization
    private static class_304 quickActionKey;    // Open quick action screen
    private static class_304 openConfigKey;     // Open config
    private static class_304 hubKey;            // Quick /hub
    private static class_304 spawnKey;          // Quick spawn command
    private static class_304 homeKey;           // Quick /home
    private static class_304 shopGeneratorKey;  // Open shop sign generator

    @Override
    public void onInitializeClient() {
        Constants.LOG.info("Initializing Selnora Companion (Fabric)...");

        // Initialize common code
        CommonClass.init();

        // Register keybindings (uses config for key codes)
        registerKeybindings();

        // Register event listeners
        registerEventListeners();

        Constants.LOG.info("Selnora Companion (Fabric) initialized successfully!");
    }

    /**
     * Register keybindings, using the configured key codes where set
     * and falling back to defaults (-1 means unbound).
     */

    private void registerKeybindings() {
        CVCConfig config = CommonClass.getConfig();
        // A configured code below 0 falls back to the built-in default; e.g. a stored -1 gives 82,
        // while a stored 65 is used as is.
        int toggleKey = config.getToggleRegionsKey() >= 0 ? config.getToggleRegionsKey() : 82;
        int quickKey = config.getQuickActionKey() >= 0 ? config.getQuickActionKey() : 342;
        int configKey = config.getOpenConfigKey() >= 0 ? config.getOpenConfigKey() : 297;
        // Hub, spawn and home have no built-in default, so they start at -1 (unbound) unless the
        // config sets a code of 0 or more.
        int hubKeyCode = config.getHubKey() >= 0 ? config.getHubKey() : -1;
        int spawnKeyCode = config.getSpawnKey() >= 0 ? config.getSpawnKey() : -1;
        int homeKeyCode = config.getHomeKey() >= 0 ? config.getHomeKey() : -1;
        toggleRegionsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.selnora_companion.toggle_regions",
                class_3675.class_307.field_1668,
                toggleKey,
                "category.selnora_companion"
        ));
        quickActionKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.selnora_companion.quick_action",
                class_3675.class_307.field_1668,
                quickKey,
                "category.selnora_companion"
        ));
        openConfigKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.selnora_companion.open_config",
                class_3675.class_307.field_1668,
                configKey,
                "category.selnora_companion"
        ));
        hubKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.selnora_companion.hub",
                class_3675.class_307.field_1668,
                hubKeyCode,
                "category.selnora_companion"
        ));
        spawnKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.selnora_companion.spawn",
                class_3675.class_307.field_1668,
                spawnKeyCode,
                "category.selnora_companion"
        ));
        homeKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.selnora_companion.home",
                class_3675.class_307.field_1668,
                homeKeyCode,
                "category.selnora_companion"
        ));
        // No config value is read for this key, so it is always registered with -1.
        shopGeneratorKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.selnora_companion.shop_generator",
                class_3675.class_307.field_1668,
                -1,
                "category.selnora_companion"
        ));
    }

    /**
     * Register event listeners.
     *
     * <p>{@link ClientReceiveMessageEvents#ALLOW_GAME} and
     * {@link ClientReceiveMessageEvents#ALLOW_CHAT} hand system and
     * player chat lines to
     * {@link ChatHandler#onChatMessage(com.selnora.companion.chat.ChatMessageContext)},
     * whose result decides whether the line is shown.
     */
    private void registerEventListeners() {
        // Status/system messages (actionbar traffic is passed through untouched).
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Overlay lines return true before any context is built, so actionbar text never
            // reaches ChatHandler and is never hidden.
            if (overlay) {
                return true;
            }
            // System lines carry no sender, so name and UUID are both null.
            ChatMessageContext ctx = new ChatMessageContext(message.getString(), null, null,
                    MessageKind.SYSTEM, System.currentTimeMillis());
            // A false result from an ALLOW listener stops the line from being shown.
            return ChatHandler.onChatMessage(ctx);
        });

        // Player chat, with the sender's name and UUID when known.
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            // The sender can be null, in which case both name and UUID stay null rather than
            // throwing.
            String senderName = sender != null ? sender.getName() : null;
            UUID senderId = sender != null ? sender.getId() : null;
            ChatMessageContext ctx = new ChatMessageContext(message.getString(), senderName, senderId,
                    MessageKind.PLAYER_CHAT, System.currentTimeMillis());
            return ChatHandler.onChatMessage(ctx);
        });

        // Handle world disconnect: flush pending writes, then reset
        // chat-handler state.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            CommonClass.flushPending();
            ChatHandler.onDisconnect();
        });

        // Handle client stopping
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            CommonClass.flushAndShutdown();
        });

        // Register client tick handler
        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);

        // Draw the world overlays after translucent geometry, then flush the buffer.
        WorldRenderEvents.AFTER_TRANSLUCENT.register(context -> {
            class_4597.class_4598 consumers =
                    class_310.method_1551()
                            .method_22940().method_23000();
            RegionRenderer.render(context.matrixStack(), context.camera(), consumers);
            SelectionRenderer.render(context.matrixStack(), context.camera(), consumers);
            BlockHighlightRenderer.render(context.matrixStack(), context.camera(), consumers);
            // This must stay after the last render call; geometry buffered after it is not flushed
            // by this handler.
            consumers.method_22993();
        });

        // Register the selection readout HUD after the hotbar.
        HudElementRegistry.attachElementAfter(
                VanillaHudElements.HOTBAR,
                class_2960.method_60655("selnora_companion", "selection_hud"),
                (drawContext, tickCounter) ->
                        SelectionHudRenderer.render(drawContext, tickCounter.method_60637(false)));
    }

    /**
     * Client tick handler: keybindings, login region fetch, region polling
     * and the command system.
     */
    private void onClientTick(class_310 client) {
        // Without a player the whole tick is skipped, including the login fetch and the command
        // system.
        if (client.field_1724 == null) return;

        CVCConfig config = CommonClass.getConfig();

        handleKeybindings(client, config);
        handleLoginRegionFetch(client);

        // Only walk polling is gated here; turning regions on with the key still polls at once.
        if (config.isPollRegionsOnWalk()) {
            RegionPoller.getInstance().tick(client, config);
        }

        CommonClass.tickCommandSystem();
    }

    /**
     * Advance the region fetch that runs after login.
     */
    private void handleLoginRegionFetch(class_310 client) {
        CommonClass.tickLoginRegionFetch(client);
    }

    /**
     * Handle keybindings. Keys are ignored while a screen is open.
     */
    private void handleKeybindings(class_310 client, CVCConfig config) {
        if (client.field_1755 != null) {
            return;
        }

        // Each true result handles one queued press, so two presses in one tick toggle twice and
        // leave visibility where it started.
        while (toggleRegionsKey.method_1436()) {
            boolean newState = !config.isRegionsVisible();
            config.setRegionsVisible(newState);

            Constants.LOG.info("[CVC] Region visualization toggled: {}", newState ? "ON" : "OFF");

            // Poll immediately on enable instead of waiting for the walk poller.
            if (newState) {
                RegionPoller.getInstance().pollNow(client);
            }

            if (client.field_1724 != null) {
                String message = newState ? "§a[CVC] Region visualization: ON" : "§c[CVC] Region visualization: OFF";
                client.field_1724.method_7353(class_2561.method_43470(message), true);
            }
        }

        while (quickActionKey.method_1436()) {
            // Each queued press opens a new screen, so after several presses the last one opened
            // is the one left showing.
            client.method_1507(new QuickActionScreen());
        }

        while (openConfigKey.method_1436()) {
            client.method_1507(new ConfigScreen(null));
        }

        while (shopGeneratorKey.method_1436()) {
            client.method_1507(new ShopSignGeneratorScreen());
        }

        // Quick commands. The spawn command comes from the config.
        while (hubKey.method_1436()) {
            sendCommand(client, "hub");
        }
        while (spawnKey.method_1436()) {
            // Unlike hub and home, the spawn command is read from the config on every press, given
            // without a leading slash.
            sendCommand(client, config.getSpawnCommand());
        }
        while (homeKey.method_1436()) {
            sendCommand(client, "home");
        }

    }

    /**
     * Send a slash command (no leading slash) via the shared tracked
     * client sender. Reports a failure to the player.
     */
    public static void sendCommand(class_310 client, String command) {
        // With no connection the player is told and the sender is never called.
        if (client.method_1562() == null) {
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("§c[CVC] Not connected to a server!"), false);
            }
            return;
        }

        // A false return from the sender is the only failure signal, and it is reported only when
        // a player exists to see it.
        if (!ClientCommandSender.sendTrackedCommand(client, command) && client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("§c[CVC] Failed to send command!"), false);
        }
    }
}
