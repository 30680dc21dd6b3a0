/*
 * Turns one text action per line into calls on a headless Minecraft client, printing what the
 * player would see. The constructor first makes the chosen loader's resource folder visible
 * through the thread's context class loader. It then creates the game dir and client and connects
 * a player, and only then builds and starts the matching LoaderStart. main feeds standard input to
 * run, which splits each line into words and switches on the first. Actions the mod can observe,
 * such as messages, ticks, keys, typed lines, frames, disconnect and quit, go through the
 * LoaderStart so each loader fires its own events. World actions change the shared Minecraft
 * instance directly.
 */
package com.selnora.companion.example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.Vec3;

/**
 * Example host: does the part of Minecraft and its loader that this mod needs, on the stand-ins.
 * It builds a client with a player in a flat level connected to a server (nothing is contacted;
 * the server stand-in prints each command it gets), starts the mod as the named loader does, then
 * reads one action a line from standard input and prints what the player would see. The actions
 * are listed in the README.
 */
public final class ExampleHost {
    /** The reserved host name of {@code connect}: joins a singleplayer world instead of a server. */
    static final String SINGLEPLAYER = "singleplayer";

    /**
     * The one client instance; the LoaderStart gets the same object, so state set here is what its
     * events carry.
     */
    private final Minecraft mc;
    private final LoaderStart start;
    private final String playerName;

    private ExampleHost(String loader, Path gameDir, String playerName, String serverHost) throws Exception {
        // NeoForge's event bus logs through Log4j; its plain logger is enough here.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // Only the started loader's resources (its metadata and provider file) are on the class path.
        URL resources = Path.of("src", loader, "resources").toUri().toURL();
        // The parent is the host's own loader, so classes still resolve as before. readJson and
        // ForgeStart's findResource reach the loader's files through this context loader, and
        // findResource searches only this one URL, not the parent.
        Thread.currentThread().setContextClassLoader(
                new URLClassLoader(new URL[] {resources}, ExampleHost.class.getClassLoader()));
        Files.createDirectories(gameDir);
        this.playerName = playerName;
        this.mc = new Minecraft(gameDir.toFile());
        // Connecting happens before the LoaderStart is built, so connection, level and player are
        // already set when start() runs the mod's initialisation.
        connect(serverHost);
        this.start = switch (loader) {
            case "fabric" -> new FabricStart(mc);
            case "forge" -> new ForgeStart(mc);
            case "neoforge" -> new NeoForgeStart(mc);
            default -> throw new IllegalArgumentException("Unknown loader: " + loader + " (fabric, forge or neoforge)");
        };
        start.start();
    }

    /** Starts the mod under the loader in a client whose game dir is gameDir. */
    public static ExampleHost start(String loader, Path gameDir) throws Exception {
        // Player name and server host come from system properties, with fixed defaults when unset.
        return new ExampleHost(loader, gameDir, System.getProperty("selnora.player", "Alex"),
                System.getProperty("selnora.host", "play.selnora.org"));
    }

    public static void main(String[] args) throws Exception {
        // The first argument picks the loader and defaults to fabric; the selnora.gamedir property
        // defaults to run.
        ExampleHost host = start(args.length > 0 ? args[0] : "fabric",
                Path.of(System.getProperty("selnora.gamedir", "run")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        boolean running = true;
        // Stops at end of input or as soon as run reports that quit was handled.
        while (running && (line = in.readLine()) != null) {
            running = host.run(line);
        }
        // Input ended without a quit action, so quit is sent here so that the loader's stopping
        // event still fires exactly once.
        if (running) {
            host.run("quit");
        }
        System.exit(0);
    }

    /** Runs one action; returns false once the client has quit. */
    public boolean run(String line) throws Exception {
        // Blank lines and lines starting with # are skipped without effect.
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        String[] words = trimmed.split("\\s+");
        // rest is everything after the action word; for "chat Alex hi there", words[0] is "chat"
        // and rest is "Alex hi there".
        String rest = trimmed.substring(words[0].length()).strip();
        switch (words[0]) {
            case "system" -> receive(Component.literal(rest), false);
            case "actionbar" -> receive(Component.literal(rest), true);
            // For "chat Alex hi there" the sender is "Alex" and the text "hi there"; inner spacing
            // of the text is kept because it is cut from rest, not rebuilt from words.
            case "chat" -> receiveChat(words[1], rest.substring(words[1].length()).strip());
            case "disguised" -> receiveDisguised(words[1], rest.substring(words[1].length()).strip());
            case "say" -> say(rest);
            case "tree" -> {
                // Each literal word becomes one root command in a new tree that replaces the
                // connection's commands, followed by one tick.
                CommandDispatcher<SharedSuggestionProvider> tree = new CommandDispatcher<>();
                for (int i = 1; i < words.length; i++) {
                    tree.register(LiteralArgumentBuilder.literal(words[i]));
                }
                connection().setCommands(tree);
                tick(1);
            }
            case "complete" -> {
                // A trailing space matters here: it asks for the next word.
                String partial = line.stripLeading().substring(words[0].length()).stripLeading();
                // For "complete /home " the partial is "home " with its trailing space kept, since
                // only leading whitespace and the slash are removed.
                complete(partial.startsWith("/") ? partial.substring(1) : partial);
            }
            case "key" -> {
                // A screen gets the key itself; with no player the title screen is open and takes it.
                KeyMapping key = findKey(words[1]);
                if (mc.screen != null) {
                    ScreenDriver.press(mc, key.getKey());
                } else if (mc.player != null) {
                    key.click();
                }
                // One tick follows the key, the same as after tree, so the press and the tick run
                // within one action.
                tick(1);
            }
            case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "move" -> mc.player.setPos(num(words[1]), num(words[2]), num(words[3]));
            // Replaces the level with an empty one keyed in the default namespace, so "dimension
            // the_nether" gives minecraft:the_nether. Mobs added earlier stay with the old level.
            case "dimension" -> mc.level = new ClientLevel(ResourceKey.create(ResourceLocation.withDefaultNamespace(words[1])));
            case "hold" -> hold(words);
            case "tab" -> addToTabList(words[1], rest.substring(words[1].length()).strip());
            case "mob" -> addMob(words[1], num(words[2]), num(words[3]), num(words[4]));
            case "frame" -> frame();
            case "screen" -> ScreenDriver.print(mc);
            case "click" -> ScreenDriver.click(mc, rest);
            // Only the single space after "type" is removed, so "type  a b" types " a b" with its
            // leading space.
            case "type" -> ScreenDriver.type(mc, line.stripLeading().substring("type".length()).replaceFirst("^ ", ""));
            case "press" -> ScreenDriver.press(mc, Integer.parseInt(words[1]));
            case "scroll" -> ScreenDriver.scroll(mc, num(words[1]), num(words[2]), num(words[3]));
            case "drag" -> ScreenDriver.drag(mc, num(words[1]), num(words[2]), num(words[3]), num(words[4]));
            case "disconnect" -> disconnect();
            // The reserved name singleplayer makes connect set no ServerData; any other word is
            // used as the host.
            case "connect" -> connect(words.length > 1 ? words[1] : System.getProperty("selnora.host", "play.selnora.org"));
            case "quit" -> {
                // Returning false here is what ends main's read loop.
                start.quit();
                return false;
            }
            default -> System.out.println("[host] unknown action: " + words[0]);
        }
        return true;
    }

    private static double num(String word) {
        return Double.parseDouble(word);
    }

    private ClientPacketListener connection() {
        // Every action that needs the server (chat, tree, complete, tab) fails with this after
        // disconnect until connect runs again.
        if (mc.getConnection() == null) {
            throw new IllegalStateException("not connected");
        }
        return mc.getConnection();
    }

    private void connect(String serverHost) {
        GameProfile profile = profile(playerName);
        // Each connection prints every command it is sent as "> command", so the printed lines
        // show what the server would get.
        ClientPacketListener connection = new ClientPacketListener(command -> System.out.println("> " + command));
        // The player's own entry is put on the online list, which receiveChat searches before
        // building a profile.
        connection.addPlayer(new PlayerInfo(profile));
        mc.setConnection(connection, serverHost.equals(SINGLEPLAYER) ? null : new ServerData("Selnora", serverHost));
        mc.level = new ClientLevel(net.minecraft.world.level.Level.OVERWORLD);
        mc.player = new LocalPlayer(profile);
        // x and z 0.5 put the player at the centre of block column 0, 0.
        mc.player.setPos(0.5, -60, 0.5);
    }

    private void disconnect() {
        // The loader's disconnect hook runs first, while mc still holds the connection, because
        // Fabric's event is handed mc.getConnection().
        start.disconnect();
        mc.setScreen(null);
        mc.setConnection(null, null);
        mc.level = null;
        mc.player = null;
    }

    private void addToTabList(String name, String displayName) {
        PlayerInfo info = new PlayerInfo(profile(name));
        // An empty display name leaves the tab entry with no custom name.
        if (!displayName.isEmpty()) {
            info.setTabListDisplayName(Component.literal(displayName));
        }
        connection().addPlayer(info);
    }

    private static GameProfile profile(String name) {
        // Builds a name-based UUID from "OfflinePlayer:" plus the name, so the same name gives the
        // same id in every run and in every call.
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private void receive(Component message, boolean overlay) {
        // The hook returns false to hide the message; overlay true marks an action bar line
        // instead of chat.
        if (start.systemLine(message, overlay)) {
            System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
        }
    }

    private void receiveChat(String sender, String text) {
        // The sender is matched by exact name among online players, including tab entries; an
        // unknown name gets a fresh offline profile with the same id profile() would give.
        GameProfile profile = connection().getOnlinePlayers().stream().map(PlayerInfo::getProfile)
                .filter(p -> p.getName().equals(sender)).findFirst().orElse(profile(sender));
        Component message = Component.literal(text);
        if (start.playerChat(message, profile)) {
            System.out.println("[chat] " + text);
        }
    }

    /** Disguised chat (e.g. a console /say): only the chat type's name is known, not the sender. */
    private void receiveDisguised(String name, String text) {
        Component message = Component.literal(text);
        if (start.disguisedChat(message, Component.literal(name))) {
            System.out.println("[chat] " + text);
        }
    }

    /** The player types a line in chat: the loader's hook sees it, then the server gets it. */
    private void say(String text) {
        // A false answer drops the line entirely; nothing is sent to the server.
        if (!start.allowTyped(text)) {
            return;
        }
        if (text.startsWith("/")) {
            // The leading slash is removed, so "/home" is sent as command "home"; other text goes
            // as chat.
            connection().sendCommand(text.substring(1));
        } else {
            connection().sendChat(text);
        }
    }

    private void complete(String partial) {
        CommandDispatcher<SharedSuggestionProvider> dispatcher = connection().getCommands();
        // Parsed against an empty suggestion source; join() blocks until the dispatcher's
        // suggestions are ready and the list is printed comma-joined.
        List<Suggestion> suggestions = dispatcher.getCompletionSuggestions(
                dispatcher.parse(partial, new SharedSuggestionProvider() { })).join().getList();
        System.out.println("[suggestions] " + suggestions.stream().map(Suggestion::getText).collect(Collectors.joining(", ")));
    }

    private KeyMapping findKey(String name) {
        // A bare name gets the mod's prefix, so "foo" is looked up as "key.selnora_companion.foo";
        // names already starting with "key." are used as given.
        String full = name.startsWith("key.") ? name : "key.selnora_companion." + name;
        return start.keys().stream().filter(k -> k.getName().equals(full)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No key mapping " + full));
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Within each tick the open screen ticks before the loader's tick event.
            if (mc.screen != null) {
                mc.screen.tick();
            }
            start.tick();
        }
    }

    private void hold(String[] words) {
        // wooden_hoe uses the shared Items instance so identity checks against Items.WOODEN_HOE
        // match; other names get a new Item.
        Item item = words[1].equals("wooden_hoe") ? Items.WOODEN_HOE : new Item(words[1]);
        ItemStack stack = words[1].equals("air") ? ItemStack.EMPTY : new ItemStack(item);
        Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();
        for (String name : Arrays.copyOfRange(words, 2, words.length)) {
            // Each extra word becomes a level 1 enchantment named with underscores as spaces and
            // the first letter upper-cased, so "fire_aspect" shows as "Fire aspect".
            String display = name.replace('_', ' ');
            enchantments.put(Holder.direct(new Enchantment(Component.literal(
                    Character.toUpperCase(display.charAt(0)) + display.substring(1)))), 1);
        }
        // The enchantments component is set only when at least one enchantment word was given.
        if (!enchantments.isEmpty()) {
            stack.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(enchantments));
        }
        mc.player.setItemInHand(true, stack);
    }

    /**
     * A Mob that implements Enemy, so instanceof Enemy checks treat every MONSTER-category mob as
     * hostile.
     */
    private static final class Monster extends Mob implements Enemy {
        Monster(EntityType<Monster> type) {
            super(type, UUID.randomUUID());
        }
    }

    /** The mobs the host knows, each with its category in the game. */
    private static final Map<String, MobCategory> MOB_CATEGORIES = new LinkedHashMap<>();

    static {
        // The map keeps insertion order, so the unknown-mob message lists names in this order.
        for (String name : List.of("zombie", "husk", "drowned", "skeleton", "stray", "creeper", "spider", "cave_spider",
                "witch", "enderman", "slime", "phantom", "pillager", "zombified_piglin")) {
            MOB_CATEGORIES.put(name, MobCategory.MONSTER);
        }
        for (String name : List.of("cow", "pig", "sheep", "chicken", "horse", "rabbit", "wolf", "cat", "fox", "llama",
                "goat", "bee", "turtle", "frog", "wandering_trader")) {
            MOB_CATEGORIES.put(name, MobCategory.CREATURE);
        }
        for (String name : List.of("squid", "dolphin")) {
            MOB_CATEGORIES.put(name, MobCategory.WATER_CREATURE);
        }
        for (String name : List.of("cod", "salmon", "tropical_fish", "pufferfish")) {
            MOB_CATEGORIES.put(name, MobCategory.WATER_AMBIENT);
        }
        MOB_CATEGORIES.put("glow_squid", MobCategory.UNDERGROUND_WATER_CREATURE);
        MOB_CATEGORIES.put("axolotl", MobCategory.AXOLOTLS);
        MOB_CATEGORIES.put("bat", MobCategory.AMBIENT);
        for (String name : List.of("villager", "iron_golem", "snow_golem")) {
            MOB_CATEGORIES.put(name, MobCategory.MISC);
        }
    }

    private void addMob(String type, double x, double y, double z) {
        // Names outside the map are reported with the full list and no mob is added.
        MobCategory category = MOB_CATEGORIES.get(type);
        if (category == null) {
            System.out.println("[host] unknown mob: " + type + " (known: " + String.join(", ", MOB_CATEGORIES.keySet()) + ")");
            return;
        }
        UUID id = UUID.randomUUID();
        // The class follows the category: "mob squid 0 64 0" gives a WaterAnimal, "mob
        // wandering_trader" an AbstractVillager even though it is CREATURE, and bat a plain Mob.
        Mob mob = switch (category) {
            // Monster picks its own random UUID, so id is not used on this branch.
            case MONSTER -> new Monster(new EntityType<>(type, category));
            case CREATURE, AXOLOTLS -> type.equals("wandering_trader") ? new AbstractVillager(new EntityType<>(type, category), id)
                    : new Animal(new EntityType<>(type, category), id);
            case WATER_CREATURE, WATER_AMBIENT, UNDERGROUND_WATER_CREATURE -> new WaterAnimal(new EntityType<>(type, category), id);
            case MISC -> type.equals("villager") ? new AbstractVillager(new EntityType<>(type, category), id)
                    : new Mob(new EntityType<>(type, category), id);
            case AMBIENT -> new Mob(new EntityType<>(type, category), id);
        };
        mob.setPos(x, y, z);
        // The mob goes into whatever level is current, so it is lost when dimension or connect
        // replaces the level.
        mc.level.addEntity(mob);
    }

    /** One frame: the world hook, then the HUD; prints the vertices drawn per render type and the HUD text. */
    private void frame() throws Exception {
        Camera camera = mc.gameRenderer.getMainCamera();
        if (mc.player != null) {
            // The camera sits 1.62 above the player's feet; with no player it keeps its previous
            // position.
            camera.setPosition(mc.player.position().add(0, 1.62, 0));
        }
        start.frameWorld(new PoseStack(), camera);
        // The counts are what the world hook drew this frame, per render type; an empty map prints
        // "none".
        Map<String, Integer> drawn = mc.renderBuffers().bufferSource().takeDrawn();
        System.out.println("[frame] vertices: " + (drawn.isEmpty() ? "none" : drawn.toString()));
        ScreenDriver.printWorldText(mc);
        // The HUD is drawn into a fresh GuiGraphics each frame, and only its text is printed.
        GuiGraphics graphics = new GuiGraphics();
        start.frameHud(graphics);
        ScreenDriver.printText("[hud] ", graphics);
    }

    /** What each loader does for the mod; one implementation a loader. */
    interface LoaderStart {
        void start() throws Exception;

        List<KeyMapping> keys();

        void tick();

        /**
         * The three message hooks return true when the message should be shown, which receive,
         * receiveChat and receiveDisguised check before printing.
         */
        boolean systemLine(Component message, boolean overlay);

        boolean playerChat(Component message, GameProfile sender);

        boolean disguisedChat(Component message, Component name);

        boolean allowTyped(String text);

        void frameWorld(PoseStack poseStack, Camera camera) throws Exception;

        void frameHud(GuiGraphics graphics);

        void disconnect();

        void quit();
    }

    /** The top-level classes of a package of the mod, as a loader finds them by scanning. */
    static List<Class<?>> classesIn(String pkg) throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        // Every class path root holding the package directory is scanned, in the order the class
        // loader returns them.
        for (URL url : Collections.list(ExampleHost.class.getClassLoader().getResources(pkg.replace('.', '/')))) {
            // Path.of on the URI requires each root to be a directory on the default file system.
            Path root = Path.of(url.toURI());
            try (Stream<Path> files = Files.walk(root)) {
                // Files.walk also enters subdirectories, so subpackages are included; names with $
                // are left out, which drops nested and anonymous classes.
                for (Path file : files.filter(p -> p.toString().endsWith(".class") && !p.getFileName().toString().contains("$")).toList()) {
                    String relative = root.relativize(file).toString().replace(File.separatorChar, '.');
                    // A file at "mixin/LevelRendererMixin.class" under the root becomes
                    // pkg.mixin.LevelRendererMixin; initialize false keeps static initialisers
                    // from running until the class is used.
                    classes.add(Class.forName(pkg + "." + relative.substring(0, relative.length() - ".class".length()),
                            false, ExampleHost.class.getClassLoader()));
                }
            }
        }
        return classes;
    }

    static JsonObject readJson(String resource) throws Exception {
        // The context loader set in the constructor finds the loader's resource folder; a missing
        // resource leaves url null and openStream throws NullPointerException.
        URL url = Thread.currentThread().getContextClassLoader().getResource(resource);
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}
