/*
 * Client mod-bus setup that builds the seven key mappings and a HUD layer. register adds three
 * listeners to the mod bus; the key-mapping listener takes default keys from the config, falling
 * back to fixed keys or to no key, stores each mapping in a public static field and registers it,
 * and NeoForgeClientGameEvents reads those fields every tick. The GUI layer draws the selection
 * HUD above the hotbar, and the client setup listener has an empty body.
 */
package com.selnora.companion.neoforge.client;

import com.selnora.companion.CommonClass;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.render.SelectionHudRenderer;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.lwjgl.glfw.GLFW;

/**
 * Registers client-only lifecycle and input event handlers on the NeoForge mod event bus.
 * Game-loop and chat handlers live in {@link NeoForgeClientGameEvents}.
 */
public final class NeoForgeClientModEvents {
    /**
     * Each field is null until onRegisterKeyMappings runs, which is why the tick code checks each
     * one before use.
     */
    public static KeyMapping toggleRegionsKey;
    public static KeyMapping quickActionKey;
    public static KeyMapping openConfigKey;
    public static KeyMapping hubKey;
    public static KeyMapping spawnKey;
    public static KeyMapping homeKey;
    public static KeyMapping shopGeneratorKey;

    private NeoForgeClientModEvents() {}

    /**
     * Must be given the mod event bus, where these registration events are posted; the mod
     * constructor calls it once.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(NeoForgeClientModEvents::onClientSetup);
        modEventBus.addListener(NeoForgeClientModEvents::onRegisterKeyMappings);
        modEventBus.addListener(NeoForgeClientModEvents::onRegisterGuiLayers);
    }

    public static void onClientSetup(FMLClientSetupEvent event) {
    }

    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // The config is read once, at registration, so later config changes do not alter the
        // defaults built here.
        CVCConfig config = CommonClass.getConfig();
        // A negative config value selects the fallback: -1 for the toggle key gives R, while 0 or
        // more is used as the GLFW key code.
        int toggleKey = config.getToggleRegionsKey() >= 0 ? config.getToggleRegionsKey() : GLFW.GLFW_KEY_R;
        int quickKey = config.getQuickActionKey() >= 0 ? config.getQuickActionKey() : GLFW.GLFW_KEY_LEFT_ALT;
        int configKey = config.getOpenConfigKey() >= 0 ? config.getOpenConfigKey() : GLFW.GLFW_KEY_F8;
        // For hub, spawn and home the fallback is -1, the GLFW unknown key, so these start
        // unbound, and any negative value such as -5 becomes -1.
        int hubKeyCode = config.getHubKey() >= 0 ? config.getHubKey() : -1;
        int spawnKeyCode = config.getSpawnKey() >= 0 ? config.getSpawnKey() : -1;
        int homeKeyCode = config.getHomeKey() >= 0 ? config.getHomeKey() : -1;

        // The first string is the translation key for the Controls entry, and the last places all
        // seven mappings in one category.
        toggleRegionsKey = new KeyMapping(
                "key.selnora_companion.toggle_regions",
                InputConstants.Type.KEYSYM,
                toggleKey,
                "category.selnora_companion"
        );
        event.register(toggleRegionsKey);

        quickActionKey = new KeyMapping(
                "key.selnora_companion.quick_action",
                InputConstants.Type.KEYSYM,
                quickKey,
                "category.selnora_companion"
        );
        event.register(quickActionKey);

        openConfigKey = new KeyMapping(
                "key.selnora_companion.open_config",
                InputConstants.Type.KEYSYM,
                configKey,
                "category.selnora_companion"
        );
        event.register(openConfigKey);

        hubKey = new KeyMapping("key.selnora_companion.hub", InputConstants.Type.KEYSYM, hubKeyCode, "category.selnora_companion");
        event.register(hubKey);

        spawnKey = new KeyMapping("key.selnora_companion.spawn", InputConstants.Type.KEYSYM, spawnKeyCode, "category.selnora_companion");
        event.register(spawnKey);

        homeKey = new KeyMapping("key.selnora_companion.home", InputConstants.Type.KEYSYM, homeKeyCode, "category.selnora_companion");
        event.register(homeKey);

        // No default key — user assigns one via Controls.
        shopGeneratorKey = new KeyMapping(
                "key.selnora_companion.shop_generator",
                InputConstants.Type.KEYSYM,
                -1,
                "category.selnora_companion"
        );
        event.register(shopGeneratorKey);
    }

    public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // The selection HUD is its own layer drawn just above the hotbar, given the partial tick
        // from the delta tracker.
        event.registerAbove(
                VanillaGuiLayers.HOTBAR,
                ResourceLocation.fromNamespaceAndPath("selnora_companion", "selection_hud"),
                (graphics, deltaTracker) ->
                        SelectionHudRenderer.render(graphics, deltaTracker.getGameTimeDeltaPartialTick(false))
        );
    }
}
