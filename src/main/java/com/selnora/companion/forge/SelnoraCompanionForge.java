/*
 * Forge entry point: on mod construction it routes Netty's internal logging to the JDK logger,
 * runs the shared CommonClass initialization and registers a listener that calls
 * CommonClass.flushAndShutdown when the game shuts down.
 */
package com.selnora.companion.forge;

import com.selnora.companion.CommonClass;
import com.selnora.companion.Constants;

import io.netty.util.internal.logging.InternalLoggerFactory;
import io.netty.util.internal.logging.JdkLoggerFactory;

import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("selnora_companion")
public class SelnoraCompanionForge {

    public SelnoraCompanionForge(FMLJavaModLoadingContext context) {
        try {
            InternalLoggerFactory.setDefaultFactory(JdkLoggerFactory.INSTANCE);
        } catch (Exception ignored) {
            // Best-effort logger factory configuration.
        }

        Constants.LOG.info("Initializing Selnora Companion (Forge)...");

        // Shared initialization runs before the shutdown listener is registered.
        CommonClass.init();
        // Writes the config, regions, learned commands and rank state before the game exits.
        GameShuttingDownEvent.BUS.addListener(event -> CommonClass.flushAndShutdown());

        Constants.LOG.info("Selnora Companion (Forge) initialized successfully!");
    }
}
