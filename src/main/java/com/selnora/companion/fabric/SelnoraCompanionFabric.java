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
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.renderer.MultiBufferSource;

/**
 * Fabric entry point for Selnora Companion.
 * Registers keybindings, chat listeners, renderers and the client tick handler.
 */
public class SelnoraCompanionFabric implements ClientModInitializer {

    // Keybindings
    private static KeyMapping toggleRegionsKey;  // Toggle region visualization
    private static KeyMapping quickActionKey;    // Open quick action screen
    private static KeyMapping openConfigKey;     // Open config
    private static KeyMapping hubKey;            // Quick /hub
    private static KeyMapping spawnKey;          // Quick spawn command
    private static KeyMapping homeKey;           // Quick /home
    private static KeyMapping shopGeneratorKey;  // Open shop sign generator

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
        // A configured code below 0 falls back to the built-in default; e.g. a stored -1 gives R,
        // while a stored 65 is used as is.
        int toggleKey = config.getToggleRegionsKey() >= 0 ? config.getToggleRegionsKey() : InputConstants.KEY_R;
        int quickKey = config.getQuickActionKey() >= 0 ? config.getQuickActionKey() : InputConstants.KEY_LALT;
        int configKey = config.getOpenConfigKey() >= 0 ? config.getOpenConfigKey() : InputConstants.KEY_F8;
        // Hub, spawn and home have no built-in default, so they start at -1 (unbound) unless the
        // config sets a code of 0 or more.
        int hubKeyCode = config.getHubKey() >= 0 ? config.getHubKey() : -1;
        int spawnKeyCode = config.getSpawnKey() >= 0 ? config.getSpawnKey() : -1;
        int homeKeyCode = config.getHomeKey() >= 0 ? config.getHomeKey() : -1;
        toggleRegionsKey = KeyBindingHelper.registerKeyBinding(new KeyMapping(
                "key.selnora_companion.toggle_regions",
                InputConstants.Type.KEYSYM,
                toggleKey,
                "category.selnora_companion"
        ));
        quickActionKey = KeyBindingHelper.registerKeyBinding(new KeyMapping(
                "key.selnora_companion.quick_action",
                InputConstants.Type.KEYSYM,
                quickKey,
                "category.selnora_companion"
        ));
        openConfigKey = KeyBindingHelper.registerKeyBinding(new KeyMapping(
                "key.selnora_companion.open_config",
                InputConstants.Type.KEYSYM,
                configKey,
                "category.selnora_companion"
        ));
        hubKey = KeyBindingHelper.registerKeyBinding(new KeyMapping(
                "key.selnora_companion.hub",
                InputConstants.Type.KEYSYM,
                hubKeyCode,
                "category.selnora_companion"
        ));
        spawnKey = KeyBindingHelper.registerKeyBinding(new KeyMapping(
                "key.selnora_companion.spawn",
                InputConstants.Type.KEYSYM,
                spawnKeyCode,
                "category.selnora_companion"
        ));
        homeKey = KeyBindingHelper.registerKeyBinding(new KeyMapping(
                "key.selnora_companion.home",
                InputConstants.Type.KEYSYM,
                homeKeyCode,
                "category.selnora_companion"
        ));
        // No config value is read for this key, so it is always registered with -1.
        shopGeneratorKey = KeyBindingHelper.registerKeyBinding(new KeyMapping(
                "key.selnora_companion.shop_generator",
                InputConstants.Type.KEYSYM,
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

        // Commands the player sends: handled locally or noted before they go to the server.
        ClientSendMessageEvents.ALLOW_COMMAND.register(ChatHandler::onOutgoingCommand);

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
            MultiBufferSource.BufferSource consumers =
                    Minecraft.getInstance()
                            .renderBuffers().bufferSource();
            RegionRenderer.render(context.matrixStack(), context.camera(), consumers);
            SelectionRenderer.render(context.matrixStack(), context.camera(), consumers);
            BlockHighlightRenderer.render(context.matrixStack(), context.camera(), consumers);
            // This must stay after the last render call; geometry buffered after it is not flushed
            // by this handler.
            consumers.endBatch();
        });

        // Register the selection readout HUD after the hotbar.
        HudElementRegistry.attachElementAfter(
                VanillaHudElements.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("selnora_companion", "selection_hud"),
                (drawContext, tickCounter) ->
                        SelectionHudRenderer.render(drawContext, tickCounter.getGameTimeDeltaPartialTick(false)));
    }

    /**
     * Client tick handler: keybindings, login region fetch, region polling
     * and the command system.
     */
    private void onClientTick(Minecraft client) {
        // Without a player the whole tick is skipped, including the login fetch and the command
        // system.
        if (client.player == null) return;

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
    private void handleLoginRegionFetch(Minecraft client) {
        CommonClass.tickLoginRegionFetch(client);
    }

    /**
     * Handle keybindings. Keys are ignored while a screen is open.
     */
    private void handleKeybindings(Minecraft client, CVCConfig config) {
        if (client.screen != null) {
            return;
        }

        // Each true result handles one queued press, so two presses in one tick toggle twice and
        // leave visibility where it started.
        while (toggleRegionsKey.consumeClick()) {
            boolean newState = !config.isRegionsVisible();
            config.setRegionsVisible(newState);

            Constants.LOG.info("[CVC] Region visualization toggled: {}", newState ? "ON" : "OFF");

            // Poll immediately on enable instead of waiting for the walk poller.
            if (newState) {
                RegionPoller.getInstance().pollNow(client);
            }

            if (client.player != null) {
                String message = newState ? "§a[CVC] Region visualization: ON" : "§c[CVC] Region visualization: OFF";
                client.player.displayClientMessage(Component.literal(message), true);
            }
        }

        while (quickActionKey.consumeClick()) {
            // Each queued press opens a new screen, so after several presses the last one opened
            // is the one left showing.
            client.setScreen(new QuickActionScreen());
        }

        while (openConfigKey.consumeClick()) {
            client.setScreen(new ConfigScreen(null));
        }

        while (shopGeneratorKey.consumeClick()) {
            client.setScreen(new ShopSignGeneratorScreen());
        }

        // Quick commands. The spawn command comes from the config.
        while (hubKey.consumeClick()) {
            sendCommand(client, "hub");
        }
        while (spawnKey.consumeClick()) {
            // Unlike hub and home, the spawn command is read from the config on every press, given
            // without a leading slash.
            sendCommand(client, config.getSpawnCommand());
        }
        while (homeKey.consumeClick()) {
            sendCommand(client, "home");
        }

    }

    /**
     * Send a slash command (no leading slash) via the shared tracked
     * client sender. Reports a failure to the player.
     */
    public static void sendCommand(Minecraft client, String command) {
        // With no connection the player is told and the sender is never called.
        if (client.getConnection() == null) {
            if (client.player != null) {
                client.player.displayClientMessage(Component.literal("§c[CVC] Not connected to a server!"), false);
            }
            return;
        }

        // A false return from the sender is the only failure signal, and it is reported only when
        // a player exists to see it.
        if (!ClientCommandSender.sendTrackedCommand(client, command) && client.player != null) {
            client.player.displayClientMessage(Component.literal("§c[CVC] Failed to send command!"), false);
        }
    }
}
