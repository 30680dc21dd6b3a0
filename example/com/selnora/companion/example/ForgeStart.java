/*
 * Implements LoaderStart for Forge, with start running four steps in order. It constructs each
 * class in the mod's forge package that carries @Mod, then registers the static @SubscribeEvent
 * methods of client-side @Mod.EventBusSubscriber classes. It then posts client setup and key
 * registration, keeping the collected mappings. Last, it reads the mixin configs and stores
 * LevelRendererMixin's TAIL handlers on addLateDebugPass. The levelRenderer is shared: its
 * shadowed fields are copied into the mixin instance, and frameWorld calls addLateDebugPass on it
 * before running those handlers. The other methods post one Forge event each, where a post
 * returning true means cancelled, so the hooks return its negation.
 */
package com.selnora.companion.example;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.framegraph.FrameGraphBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Manifest;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.SystemMessageReceivedEvent;
import net.minecraftforge.event.GameShuttingDownEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.selnora.companion.forge.mixin.LevelRendererMixin;

/**
 * Forge's part: the @Mod constructor, the @Mod.EventBusSubscriber classes on their buses, the
 * mixins of the mod's mixin config applied to the stand-in LevelRenderer, and its events posted.
 */
final class ForgeStart implements ExampleHost.LoaderStart {
    private final Minecraft mc;
    /**
     * Created in the constructor, so its fields exist when applyMixins copies them into the mixin.
     */
    private final LevelRenderer levelRenderer;
    private final List<KeyMapping> keys = new ArrayList<>();
    /**
     * Filled by applyMixins; frameWorld calls every entry after each addLateDebugPass.
     */
    private final List<Injection> lateDebugPassTail = new ArrayList<>();

    ForgeStart(Minecraft mc) {
        this.mc = mc;
        this.levelRenderer = new LevelRenderer(mc, mc.renderBuffers());
    }

    @Override
    public void start() throws Exception {
        List<Class<?>> classes = ExampleHost.classesIn("com.selnora.companion.forge");
        for (Class<?> modClass : classes) {
            if (modClass.isAnnotationPresent(Mod.class)) {
                // A @Mod class must have a public constructor taking FMLJavaModLoadingContext. All
                // mod constructors run before any subscriber is registered.
                modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext());
            }
        }
        for (Class<?> subscriber : classes) {
            Mod.EventBusSubscriber info = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
            // Only subscribers whose Dist list includes CLIENT are registered.
            if (info != null && Arrays.asList(info.value()).contains(Dist.CLIENT)) {
                register(subscriber);
            }
        }
        // Setup and key registration are posted after all registration, so subscriber listeners
        // receive both events.
        FMLClientSetupEvent.BUS.post(new FMLClientSetupEvent());
        RegisterKeyMappingsEvent keyEvent = new RegisterKeyMappingsEvent();
        RegisterKeyMappingsEvent.BUS.post(keyEvent);
        // The mappings registered during the event are kept; keys() returns this same list.
        keys.addAll(keyEvent.getKeyMappings());
        applyMixins();
    }

    /** Each static @SubscribeEvent method listens on the bus of its event type. */
    @SuppressWarnings("unchecked")
    private static void register(Class<?> subscriber) throws Exception {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class)) {
                // The first parameter's class must expose a public static BUS field; a handler
                // whose event class has none makes start fail with NoSuchFieldException.
                EventBus<Object> bus = (EventBus<Object>) method.getParameterTypes()[0].getField("BUS").get(null);
                bus.addListener(event -> {
                    try {
                        // The handler is static, so it is invoked with no receiver; reflection
                        // failures are rethrown unchecked so the bus listener can throw them.
                        method.invoke(null, event);
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
        }
    }

    /**
     * Mixin's part: reads each mixin of the configs named by the mod file's manifest
     * (MixinConfigs) from its class file as Mixin does (@Mixin is not kept at run time), gives it
     * the target's shadowed fields, and keeps its injections.
     */
    private void applyMixins() throws Exception {
        // The cast relies on the URLClassLoader that ExampleHost installs; findResource looks only
        // in the loader's resource folder, not the parent class path.
        URL manifestUrl = ((URLClassLoader) Thread.currentThread().getContextClassLoader()).findResource("META-INF/MANIFEST.MF");
        try (InputStream in = manifestUrl.openStream()) {
            // MixinConfigs is comma-separated and each name is stripped, so "a.json, b.json" reads
            // both files.
            for (String configName : new Manifest(in).getMainAttributes().getValue("MixinConfigs").split(",")) {
                applyMixins(ExampleHost.readJson(configName.strip()));
            }
        }
    }

    private void applyMixins(JsonObject config) throws Exception {
        for (JsonElement name : config.getAsJsonArray("client")) {
            String className = config.get("package").getAsString() + "." + name.getAsString();
            ClassNode node = new ClassNode();
            try (InputStream in = ForgeStart.class.getClassLoader().getResourceAsStream(className.replace('.', '/') + ".class")) {
                // SKIP_CODE leaves out method bodies; only annotations, fields and method headers
                // are needed.
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            // @Mixin is read from the invisible annotations, where the class file keeps
            // annotations that are not retained at run time.
            List<?> targets = (List<?>) value(annotation(node.invisibleAnnotations, Mixin.class), "value");
            // Only LevelRendererMixin aimed at LevelRenderer is accepted; any other mixin name or
            // target stops start with an exception.
            if (!className.equals(LevelRendererMixin.class.getName())
                    || !targets.contains(Type.getType(LevelRenderer.class))) {
                throw new IllegalStateException("This host knows no target for mixin " + className);
            }
            // One instance per config entry receives the shadowed fields and backs every handler
            // kept below.
            Object mixin = new LevelRendererMixin() { };
            for (FieldNode field : node.fields) {
                if (annotation(field.visibleAnnotations, Shadow.class) != null) {
                    Field from = LevelRenderer.class.getDeclaredField(field.name);
                    Field to = LevelRendererMixin.class.getDeclaredField(field.name);
                    from.setAccessible(true);
                    to.setAccessible(true);
                    // Copies the field's value at this moment; if the renderer later assigns a new
                    // value, the mixin keeps the old one.
                    to.set(mixin, from.get(levelRenderer));
                }
            }
            for (MethodNode method : node.methods) {
                AnnotationNode inject = annotation(method.visibleAnnotations, Inject.class);
                // Only the first @At of an @Inject is read.
                AnnotationNode at = inject == null ? null : (AnnotationNode) ((List<?>) value(inject, "at")).get(0);
                // Injections aimed at any other method or point are skipped without error.
                if (inject != null && ((List<?>) value(inject, "method")).contains("addLateDebugPass")
                        && "TAIL".equals(value(at, "value"))) {
                    for (Method handler : LevelRendererMixin.class.getDeclaredMethods()) {
                        // Handlers are matched by name only, so every overload with that name is
                        // added.
                        if (handler.getName().equals(method.name)) {
                            handler.setAccessible(true);
                            lateDebugPassTail.add(args -> handler.invoke(mixin, args));
                        }
                    }
                }
            }
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, Class<?> type) {
        if (annotations != null) {
            for (AnnotationNode annotation : annotations) {
                // The type is compared by descriptor, for example
                // "Lorg/spongepowered/asm/mixin/Mixin;"; a null list finds nothing.
                if (annotation.desc.equals(Type.getDescriptor(type))) {
                    return annotation;
                }
            }
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String name) {
        // ASM keeps annotation values as a flat list of name, value pairs, such as ["value",
        // targets, "method", names], hence the step of 2; an absent name gives null.
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }

    /** An injected handler, called with the target method's arguments and a CallbackInfo. */
    private interface Injection {
        void call(Object... args) throws Exception;
    }

    @Override
    public List<KeyMapping> keys() {
        return keys;
    }

    @Override
    public void tick() {
        // The post phase of the client tick is posted once per host tick.
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    @Override
    public boolean systemLine(Component message, boolean overlay) {
        // A listener that cancels the event hides the message.
        return !SystemMessageReceivedEvent.BUS.post(new SystemMessageReceivedEvent(message, overlay));
    }

    @Override
    public boolean playerChat(Component message, GameProfile sender) {
        // Player chat passes only the sender's id to the event.
        return !ClientChatReceivedEvent.Player.BUS.post(new ClientChatReceivedEvent.Player(message, sender.getId()));
    }

    /** Forge posts disguised chat as the plain event, with the nil sender. */
    @Override
    public boolean disguisedChat(Component message, Component name) {
        return !ClientChatReceivedEvent.BUS.post(new ClientChatReceivedEvent(message, Util.NIL_UUID));
    }

    @Override
    public boolean allowTyped(String text) {
        // Cancelling ClientChatEvent drops the typed line before the host sends it.
        return !ClientChatEvent.BUS.post(new ClientChatEvent(text));
    }

    /** The level renderer adds its late debug pass; injections at its TAIL run; then the frame graph runs. */
    @Override
    public void frameWorld(PoseStack poseStack, Camera camera) throws Exception {
        FrameGraphBuilder frameGraph = new FrameGraphBuilder();
        GpuBufferSlice fog = new GpuBufferSlice("fog", 0, 0);
        // The renderer adds its pass first, so the TAIL handlers run after the method's own work,
        // as they would at its end.
        levelRenderer.addLateDebugPass(frameGraph, camera.getPosition(), fog);
        for (Injection injection : lateDebugPassTail) {
            // Each handler gets the same arguments plus a new CallbackInfo for addLateDebugPass
            // that cannot be cancelled.
            injection.call(frameGraph, camera.getPosition(), fog, new CallbackInfo("addLateDebugPass", false));
        }
        // The graph executes after the injections, so any passes they add run in the same frame.
        frameGraph.execute();
    }

    /** This mod registers no HUD layer under Forge. */
    @Override
    public void frameHud(GuiGraphics graphics) {
    }

    @Override
    public void disconnect() {
        ClientPlayerNetworkEvent.LoggingOut.BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public void quit() {
        GameShuttingDownEvent.BUS.post(new GameShuttingDownEvent());
    }
}
