/*
 * Implements LoaderStart for Fabric. start reads the client entrypoint list from fabric.mod.json,
 * constructs each class and calls onInitializeClient, then routes every command sent through the
 * connection past the ALLOW_COMMAND event. Each other method fires one Fabric event through its
 * invoker, passing the shared Minecraft instance or a message assembled from the host's arguments.
 * Where Fabric's event answers allow or deny, that answer is returned.
 */
package com.selnora.companion.example;

import com.google.gson.JsonElement;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.time.Instant;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

/** Fabric's part: the client entrypoints named in fabric.mod.json, and its events fired in order. */
final class FabricStart implements ExampleHost.LoaderStart {
    private final Minecraft mc;

    FabricStart(Minecraft mc) {
        this.mc = mc;
    }

    @Override
    public void start() throws Exception {
        // Entrypoints run in the order fabric.mod.json lists them, each through its public
        // no-argument constructor.
        for (JsonElement entrypoint : ExampleHost.readJson("fabric.mod.json")
                .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                    .onInitializeClient();
        }
        // Fabric API runs ALLOW_COMMAND inside sendCommand, so the mod's own sends pass through it too.
        ClientPacketListener.setCommandFilter(
                command -> ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command));
    }

    @Override
    public List<KeyMapping> keys() {
        // The key list is whatever was registered through KeyBindingHelper during the entrypoints.
        return KeyBindingHelper.getRegistered();
    }

    @Override
    public void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    @Override
    public boolean systemLine(Component message, boolean overlay) {
        return ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, overlay);
    }

    @Override
    public boolean playerChat(Component message, GameProfile sender) {
        // Player chat carries a PlayerChatMessage with the sender's id and text, and a
        // minecraft:chat type bound to the sender's name.
        return ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message,
                new PlayerChatMessage(sender.getId(), message.getString()), sender,
                new ChatType.Bound("minecraft:chat", Component.literal(sender.getName())), Instant.now());
    }

    @Override
    public boolean disguisedChat(Component message, Component name) {
        // Disguised chat has no signed message and no sender profile, so both are null; the given
        // name is bound to the say_command chat type.
        return ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, null, null,
                new ChatType.Bound("minecraft:say_command", name), Instant.now());
    }

    /** Fabric's hook for a typed command runs when it is sent. */
    @Override
    public boolean allowTyped(String text) {
        return true;
    }

    @Override
    public void frameWorld(PoseStack poseStack, Camera camera) {
        // Only the after-translucent world stage is fired, with a context holding this frame's
        // pose stack and camera.
        WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext(poseStack, camera));
    }

    @Override
    public void frameHud(GuiGraphics graphics) {
        HudElementRegistry.renderAll(graphics, mc.getDeltaTracker());
    }

    @Override
    public void disconnect() {
        // ExampleHost calls this before clearing its state, so getConnection still returns the
        // live connection here.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
    }

    @Override
    public void quit() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
    }
}
