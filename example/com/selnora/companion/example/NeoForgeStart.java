/*
 * Drives NeoForge-annotated client classes inside the example host. start scans one package,
 * builds each client @Mod class with a mod bus this object owns, and registers each client
 * @EventBusSubscriber class on the game bus. It then posts the setup, key-mapping and GUI-layer
 * events on the mod bus and keeps their results. The other methods turn host actions into game-bus
 * events, and the chat methods return true when no listener cancelled the event. start must run
 * before keys or frameHud, because both read fields that start fills in.
 */
package com.selnora.companion.example;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * NeoForge's part: the @Mod constructor with a real mod bus, the @EventBusSubscriber classes on
 * the game bus, and its events posted on those buses.
 */
final class NeoForgeStart implements ExampleHost.LoaderStart {
    private final Minecraft mc;
    /**
     * The marker type limits this bus to events that implement IModBusEvent, which keeps it apart
     * from NeoForge.EVENT_BUS.
     */
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    /**
     * Stays null until start posts RegisterKeyMappingsEvent.
     */
    private List<KeyMapping> keys;
    /**
     * The posted event itself is kept because frameHud draws through its renderAll on every frame.
     */
    private RegisterGuiLayersEvent layers;

    NeoForgeStart(Minecraft mc) {
        this.mc = mc;
    }

    @Override
    public void start() throws Exception {
        // The list is read once so that both passes below see the same classes.
        List<Class<?>> classes = ExampleHost.classesIn("com.selnora.companion.neoforge");
        for (Class<?> modClass : classes) {
            Mod mod = modClass.getAnnotation(Mod.class);
            // Only mods whose dist list includes CLIENT are built. getConstructor throws if a
            // class lacks a public constructor taking an IEventBus, and start passes that
            // exception out.
            if (mod != null && List.of(mod.dist()).contains(Dist.CLIENT)) {
                modClass.getConstructor(IEventBus.class).newInstance(modBus);
            }
        }
        // This pass runs after every mod constructor. Registering the class object binds its
        // static listener methods.
        for (Class<?> subscriber : classes) {
            EventBusSubscriber info = subscriber.getAnnotation(EventBusSubscriber.class);
            if (info != null && List.of(info.value()).contains(Dist.CLIENT)) {
                NeoForge.EVENT_BUS.register(subscriber);
            }
        }
        // Setup, key mappings and GUI layers are posted in this order to the listeners that the
        // constructors attached to modBus.
        modBus.post(new FMLClientSetupEvent());
        // post returns the event it was given, so the listeners' collected mappings are read
        // straight off it.
        keys = modBus.post(new RegisterKeyMappingsEvent()).getKeyMappings();
        layers = modBus.post(new RegisterGuiLayersEvent());
    }

    @Override
    public List<KeyMapping> keys() {
        return keys;
    }

    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public boolean systemLine(Component message, boolean overlay) {
        return !NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(message, overlay)).isCanceled();
    }

    @Override
    public boolean playerChat(Component message, GameProfile sender) {
        return !NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.Player(message, sender.getId())).isCanceled();
    }

    /** NeoForge posts disguised chat as its plain event, with the nil sender. */
    @Override
    public boolean disguisedChat(Component message, Component name) {
        // The name argument is not passed on.
        return !NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent(message, Util.NIL_UUID)).isCanceled();
    }

    @Override
    public boolean allowTyped(String text) {
        return !NeoForge.EVENT_BUS.post(new ClientChatEvent(text)).isCanceled();
    }

    @Override
    public void frameWorld(PoseStack poseStack, Camera camera) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentBlocks(poseStack));
    }

    @Override
    public void frameHud(GuiGraphics graphics) {
        // Each registered layer draws with the client's current delta tracker.
        layers.renderAll(graphics, mc.getDeltaTracker());
    }

    @Override
    public void disconnect() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public void quit() {
        NeoForge.EVENT_BUS.post(new ClientStoppingEvent());
    }
}
