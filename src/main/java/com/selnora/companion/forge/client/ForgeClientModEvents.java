/*
 * Creates the mod's seven key mappings on the Forge mod bus and exposes them as static fields that
 * ForgeClientForgeEvents polls each tick. Initial keys come from CVCConfig at the moment the
 * registration event fires, and client setup itself does nothing.
 */
package com.selnora.companion.forge.client;

import com.selnora.companion.CommonClass;
import com.selnora.companion.config.CVCConfig;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Forge client-setup and key-mapping registrar. Holds the {@link KeyMapping} fields the Forge tick handler reads,
 * and registers them via {@link RegisterKeyMappingsEvent} at mod-bus time.
 *
 * <p>Key defaults are read from {@link CVCConfig}, falling back to built-in defaults for negative values.
 */
@Mod.EventBusSubscriber(modid = "selnora_companion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ForgeClientModEvents {

    /**
     * These fields are null until onRegisterKeyMappings runs, which is why the tick handler
     * null-checks each one. They are reassigned whenever that event fires.
     */
    public static KeyMapping toggleRegionsKey;
    public static KeyMapping quickActionKey;
    public static KeyMapping openConfigKey;
    public static KeyMapping hubKey;
    public static KeyMapping spawnKey;
    public static KeyMapping homeKey;
    public static KeyMapping shopGeneratorKey;

    private ForgeClientModEvents() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Chat listeners are registered from ForgeClientForgeEvents.onClientTick instead.
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Config must already be loaded here, because it is dereferenced without a null check.
        CVCConfig config = CommonClass.getConfig();

        // Negative config values fall back to the defaults (-1 = unbound).
        int toggleKey = config.getToggleRegionsKey() >= 0 ? config.getToggleRegionsKey() : InputConstants.KEY_R;
        // For example, a configured quick-action key of -1 falls back to KEY_LALT, while any value
        // of 0 or more is used as given.
        int quickKey = config.getQuickActionKey() >= 0 ? config.getQuickActionKey() : InputConstants.KEY_LALT;
        int configKey = config.getOpenConfigKey() >= 0 ? config.getOpenConfigKey() : InputConstants.KEY_F8;
        // Hub, spawn and home have no built-in key, so a negative value stays -1 and leaves them
        // unbound.
        int hubKeyCode = config.getHubKey() >= 0 ? config.getHubKey() : -1;
        int spawnKeyCode = config.getSpawnKey() >= 0 ? config.getSpawnKey() : -1;
        int homeKeyCode = config.getHomeKey() >= 0 ? config.getHomeKey() : -1;

        // All mappings share one category and use the KEYSYM type, so config values are read as
        // keyboard key codes.
        toggleRegionsKey = new KeyMapping("key.selnora_companion.toggle_regions", InputConstants.Type.KEYSYM, toggleKey, "category.selnora_companion");
        event.register(toggleRegionsKey);

        quickActionKey = new KeyMapping("key.selnora_companion.quick_action", InputConstants.Type.KEYSYM, quickKey, "category.selnora_companion");
        event.register(quickActionKey);

        openConfigKey = new KeyMapping("key.selnora_companion.open_config", InputConstants.Type.KEYSYM, configKey, "category.selnora_companion");
        event.register(openConfigKey);

        hubKey = new KeyMapping("key.selnora_companion.hub", InputConstants.Type.KEYSYM, hubKeyCode, "category.selnora_companion");
        event.register(hubKey);

        spawnKey = new KeyMapping("key.selnora_companion.spawn", InputConstants.Type.KEYSYM, spawnKeyCode, "category.selnora_companion");
        event.register(spawnKey);

        homeKey = new KeyMapping("key.selnora_companion.home", InputConstants.Type.KEYSYM, homeKeyCode, "category.selnora_companion");
        event.register(homeKey);

        // Always created unbound; no config value is read for this key.
        shopGeneratorKey = new KeyMapping("key.selnora_companion.shop_generator", InputConstants.Type.KEYSYM, -1, "category.selnora_companion");
        event.register(shopGeneratorKey);
    }
}
