/*
 * Client-only NeoForge entry point that logs startup, runs the shared initialization, then adds
 * the client mod-bus listeners to the bus NeoForge passes in.
 */
package com.selnora.companion.neoforge;

import com.selnora.companion.CommonClass;
import com.selnora.companion.Constants;
import com.selnora.companion.neoforge.client.NeoForgeClientModEvents;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

/**
 * Main mod class for NeoForge.
 */
@Mod(value = "selnora_companion", dist = Dist.CLIENT)
public class SelnoraCompanionNeoForge {
    /**
     * NeoForge constructs this once with the mod event bus, and CommonClass.init() runs before the
     * client listeners are added to that bus.
     */
    public SelnoraCompanionNeoForge(IEventBus modEventBus) {
        Constants.LOG.info("Initializing Selnora Companion (NeoForge)...");

        // Run common initialization
        CommonClass.init();

        // Register client-side NeoForge mod events
        NeoForgeClientModEvents.register(modEventBus);

        Constants.LOG.info("Selnora Companion (NeoForge) initialized successfully!");
    }
}
