/*
 * A tabbed, non-pausing client screen that lists server commands, sends them, and shows a nearby
 * mob count panel with an adjustable radius. init builds the real widgets: the tab bar, Quick-tab
 * command buttons, rank toggles, recent-command buttons and Close. render then draws each other
 * tab's list as plain text over them, and mouseClicked, mouseScrolled and keyPressed hit-test
 * those drawn rows with the same pixel constants. Two scroll offsets are shared:
 * commandScrollOffset for the command-list tabs and Emotes, and helpScrollOffset for ChestShop,
 * Lifts and Help. switchTab resets both and rebuilds. Commands that need input open an input
 * screen with this screen as parent, and the rest go through executeCommand, which closes the
 * screen.
 */
package com.selnora.companion.gui;

import com.selnora.companion.CommonClass;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.feature.rank.QuickRank;
import com.selnora.companion.feature.rank.QuickRankStateManager;
import com.selnora.companion.gui.util.CommandHelper;
import com.selnora.companion.util.MobCapHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class QuickActionScreen extends Screen {

    private final CVCConfig config;
    private int currentTab = 0; // 0=Quick, 1=Region, 2=ChestShop, 3=LWC, 4=Ranks, 5=Channels, 6=Lifts, 7=Help, 8=Emotes
    /**
     * Scroll position for the three line-based tabs (ChestShop, Lifts, Help). It is the index of
     * the first drawn row, not a pixel offset, and is reset to 0 by switchTab.
     */
    private int helpScrollOffset = 0;
    private int selectedHelpEntry = -1; // -1 means no entry selected
    /**
     * Set when a left press lands in the scrollbar column of ChestShop, Lifts or Help, and cleared
     * by any left release. While it is set, mouseDragged keeps moving helpScrollOffset, and
     * renderScrollbar draws the thumb highlighted.
     */
    private boolean isDraggingScrollbar = false;
    private int commandScrollOffset = 0; // For command lists and the emotes list
    /**
     * Last result of MobCapHelper.countNearbyMobs. Null forces a recount on the next Quick-tab
     * frame, and updateRadiusFromMouse sets it to null so a new radius takes effect at once.
     */
    private MobCapHelper.MobCounts cachedMobCounts = null;
    /**
     * Wall-clock millis of the last recount. Compared against MOB_COUNT_CACHE_MS so the count is
     * refreshed at most about twice a second, whatever the frame rate.
     */
    private long lastMobCountTime = 0;
    private static final long MOB_COUNT_CACHE_MS = 500; // Cache for 500ms
    /**
     * Static, so the chosen radius survives closing and reopening the screen for as long as the
     * class stays loaded. It is only changed through updateRadiusFromMouse.
     */
    private static int mobCapRadius = MobCapHelper.DEFAULT_RADIUS; // Default radius in blocks (persists during session)
    /**
     * Top Y of the hostile count row, written by renderMobCapInfo each frame and read by
     * renderMobCapTooltip to align the tooltip with that row.
     */
    private int mobCapHostileY = 0;
    /**
     * Top Y of the passive count row, recorded the same way as mobCapHostileY for positioning the
     * passive tooltip.
     */
    private int mobCapPassiveY = 0;
    /**
     * Left edge and width of the mob panel's hover area. renderMobCapInfo sets them each frame,
     * and the tooltip uses them to place itself beside or to the left of the panel.
     */
    private int mobCapX = 0;
    private int mobCapWidth = 0;
    /**
     * True from a left press on the radius slider until the left button is released. mouseDragged
     * keeps updating the radius while it holds.
     */
    private boolean isDraggingRadiusSlider = false;
    /**
     * Slider hit box recorded during renderMobCapInfo. mouseClicked relies on these values from
     * the previous frame. Before the Quick tab has been drawn once they are all 0, so no click can
     * match.
     */
    private int sliderX = 0;
    private int sliderY = 0;
    private int sliderWidth = 0;

    /**
     * Thin wrapper over CommandHelper's shared history list. init turns its first three entries
     * into buttons, and render uses its emptiness to decide whether to show the Quick-tab hint.
     */
    private static LinkedList<String> getCommandHistory() {
        return com.selnora.companion.gui.util.CommandHelper.getCommandHistory();
    }

    // Reference resolution for scaling
    private static final int REF_WIDTH = 480;
    /**
     * Layout was tuned for this 480x270 GUI size. getScaleFactor compares the real GUI size
     * against it.
     */
    private static final int REF_HEIGHT = 270;

    /**
     * Picks the tighter of the width and height ratios, then clamps it to 0.5 to 1.0, so widgets
     * shrink on small GUIs but never grow. Example: 320x180 gives 0.667 on both axes, so 0.667.
     * 960x540 gives 2.0, clamped to 1.0. 200x300 gives 0.417, raised to 0.5.
     */
    private float getScaleFactor() {
        float scaleW = (float) width / REF_WIDTH;
        float scaleH = (float) height / REF_HEIGHT;
        return Math.max(0.5f, Math.min(1.0f, Math.min(scaleW, scaleH)));
    }

    /**
     * Applies the scale factor and truncates toward zero, with a floor of 1 so no size or gap
     * collapses to zero. Example: scaled(16) at a 0.667 factor is 10.67, so 10.
     */
    private int scaled(int baseValue) {
        return Math.max(1, (int)(baseValue * getScaleFactor()));
    }

    /**
     * Splits the width, minus a 20-pixel margin, evenly across the nine tabs, and clamps each slot
     * to 30 to 50 pixels. Example: width 480 gives 460 / 9 = 51, minus 2 = 49. Width 300 gives 31
     * - 2 = 29, raised to 30, so very narrow screens can overflow the margin.
     */
    private int getTabWidth() {
        // Calculate tab width to fit within screen with margins
        int available = width - 20;
        int maxPerTab = available / TABS.length;
        return Math.min(50, Math.max(30, maxPerTab - 2)); // -2 for spacing
    }

    /**
     * Order defines the currentTab indices used throughout, and must stay aligned with
     * TAB_DESCRIPTIONS and with every currentTab == n check in render and the input handlers.
     */
    private static final String[] TABS = {"Quick", "Region", "ChestShop", "LWC", "Ranks", "Channels", "Lifts", "Help", "Emotes"};

    // Region quick commands with parameter types
    // Format: [Display Name, Command Template, Parameter Type, Parameter Label, Description]
    // Parameter types: "none", "text", "region", "region_flag", "region_player", "region_text"
    private static final String[][] REGION_COMMANDS = {
        {"§e--- Region Info ---", "", "none", "", ""},
        {"/rg i", "/rg i", "none", "", "Show data for region you're in"},
        {"/rg list", "/rg list", "none", "", "List your regions"},

        {"§e--- Members ---", "", "none", "", ""},
        {"/rg addmember <region> <player>", "/rg addmember %s %s", "region_player", "Region|Player", "Add a member to your region"},
        {"/rg removemember <region> <player>", "/rg removemember %s %s", "region_player", "Region|Player", "Remove a member"},

        {"§e--- Flags ---", "", "none", "", ""},
        {"/rg flag <region> <flag> [variable]", "/rg flag %s %s %s", "region_flag", "Region|Flag|Value", "Set or remove a flag on a region"},

        {"§e--- WorldEdit Selection ---", "", "none", "", ""},
        {"//wand", "//wand", "none", "", "Get wooden hoe to mark corners"},
        {"//size", "//size", "none", "", "Show size of your selection"},
        {"//expand vert", "//expand vert", "none", "", "Expand selection bedrock to sky"},
        {"//sel", "//sel", "none", "", "Clear your selection"},
        {"//expand <num> <dir>", "//expand %s", "text", "Number Direction", "Expand selection (e.g. 25 up)"},
        {"/rg select <region>", "/rg select %s", "region", "Region Name", "Select a region with WE"},

        {"§e--- Claiming ---", "", "none", "", ""},
        {"/rg claim <name>", "/rg claim %s", "region", "Region Name", "Claim your selection as region"},

        {"§e--- Subzones ---", "", "none", "", ""},
        {"/subzone <parent> <name>", "/subzone %s %s", "region_text", "Parent Region|Subzone Name", "Create subzone inside parent region"}
    };

    // LWC (Lightweight Chest Protection) command documentation
    // Format: [Display Name, Command Template, Parameter Type, Parameter Label, Description]
    private static final String[][] LWC_COMMANDS = {
        {"§e--- Basic Locking ---", "", "none", "", ""},
        {"/cprivate", "/cprivate", "none", "", "Lock a chest, door, furnace, etc."},
        {"/cpublic", "/cmodify public", "none", "", "Make accessible by everyone"},
        {"/cremove", "/cremove", "none", "", "Remove all locks from a container"},
        {"/cinfo", "/cinfo", "none", "", "View protection info"},
        {"/cpersist", "/cpersist", "none", "", "Lock multiple without re-typing"},

        {"§e--- Access Management ---", "", "none", "", ""},
        {"/cmodify <player>", "/cmodify %s", "player", "Player Name", "Allow a player access"},
        {"/cmodify -<player>", "/cmodify -%s", "player", "Player to Remove", "Remove a player's access"},
        {"/cmodify @<player>", "/cmodify @%s", "player", "Admin Player", "Add as admin"},

        {"§e--- Protection Types ---", "", "none", "", ""},
        {"/cmodify private", "/cmodify private", "none", "", "Make private again"},
        {"/cmodify donation", "/cmodify donation", "none", "", "Everyone can put in, not take"},

        {"§e--- Password ---", "", "none", "", ""},
        {"/cmodify password <pass>", "/cmodify password %s", "password", "Password", "Set password lock"},
        {"/cunlock <password>", "/cunlock %s", "password", "Password", "Unlock with password"},

        {"§e--- Flags ---", "", "none", "", ""},
        {"/lwc flag autoclose on", "/lwc flag autoclose on", "none", "", "Auto-close doors"},
        {"/lwc flag autoclose off", "/lwc flag autoclose off", "none", "", "Disable auto-close"},
        {"/lwc flag hopper on", "/lwc flag hopper on", "none", "", "Allow hoppers"},
        {"/lwc flag hopper off", "/lwc flag hopper off", "none", "", "Disable hoppers"},
        {"/lwc flag redstone on", "/lwc flag redstone on", "none", "", "Allow redstone"},
        {"/lwc flag redstone off", "/lwc flag redstone off", "none", "", "Disable redstone"},
        {"/lwc flag magnet on", "/lwc flag magnet on", "none", "", "Pull nearby items"},
        {"/lwc flag magnet off", "/lwc flag magnet off", "none", "", "Disable magnet"},

        {"§e--- Utility ---", "", "none", "", ""},
        {"/climits", "/climits", "none", "", "Check your protection limits"}
    };

    // Ranks commands documentation
    private static final String[][] RANK_COMMANDS = {
        {"§e--- General Rank Commands ---", "", "none", "", ""},
        {"/prefix", "/prefix", "none", "", "Display list of all prefixes available to you"},
        {"/prefix <rank>", "/prefix %s", "text", "Rank Name", "Set a prefix for your name in chat"},

        {"§e--- Shopkeeper Rank ---", "", "none", "", ""},
        {"/me <message>", "/me %s", "text", "Message", "Makes a global emote-type post with your name"},

        {"§e--- Doctor Rank ---", "", "none", "", ""},
        {"/doc list", "/doc list", "none", "", "Lists players online with the DR ability (everyone can use)"},
        {"/doc me", "/doc me", "none", "", "Heals yourself to full health and fills hunger bar"},
        {"/doc <player>", "/doc %s", "text", "Player Name", "Heals specified player to full health and hunger"},
        {"/doc time", "/doc time", "none", "", "Check cooldown remaining on your ability"},

        {"§e--- Repairman Rank ---", "", "none", "", ""},
        {"/rp", "/rp", "none", "", "Repairs held tool/armor to max durability"},
        {"/rp cost", "/rp cost", "none", "", "Displays material(s) required to repair held item"},
        {"/rp time", "/rp time", "none", "", "Displays time until you can use RP ability again"},
        {"/level cost", "/level cost", "none", "", "Shows XP level required to boost enchantments"},
        {"/level <enchantment>", "/level %s", "text", "Enchantment", "Boosts enchantment by one level (above normal max)"},

        {"§e--- Insta-Smelter Rank ---", "", "none", "", ""},
        {"/smelt on", "/smelt on", "none", "", "Mine copper/iron/gold ores → drop ingots directly"},
        {"/smelt off", "/smelt off", "none", "", "Disable auto-smelting"},

        {"§e--- Night Stalker Rank ---", "", "none", "", ""},
        {"/ns on", "/ns on", "none", "", "Enable Night Vision effect"},
        {"/ns off", "/ns off", "none", "", "Disable Night Vision effect"},

        {"§e--- Stonemason Rank ---", "", "none", "", ""},
        {"/mason on", "/mason on", "none", "", "Converts cobblestone to stone when placed"},
        {"/mason off", "/mason off", "none", "", "Disable auto-conversion"},

        {"§e--- Mush Gardener Rank ---", "", "none", "", ""},
        {"/mush on", "/mush on", "none", "", "Converts dirt to mycelium when placed, auto-replants crops"},
        {"/mush off", "/mush off", "none", "", "Disable mycelium conversion and auto-replanting"},

        {"§e--- Brick Layer Rank ---", "", "none", "", ""},
        {"/brick on", "/brick on", "none", "", "Converts clay to brick when placed"},
        {"/brick off", "/brick off", "none", "", "Disable auto-conversion"},

        {"§e--- Master Carpenter Rank ---", "", "none", "", ""},
        {"/carp on", "/carp on", "none", "", "Converts sand to glass and soul sand to obsidian"},
        {"/carp off", "/carp off", "none", "", "Disable auto-conversion"},

        {"§e--- Keepsake Rank ---", "", "none", "", ""},
        {"/ks", "/ks", "none", "", "Check cooldown remaining on your ability"},

        {"§e--- Expert Rank ---", "", "none", "", ""},
        {"/xpert", "/xpert", "none", "", "Check cooldown remaining on your ability"},

        {"§e--- Death Hound Rank ---", "", "none", "", ""},
        {"/dh list", "/dh list", "none", "", "Lists online Death Hounds and their recharge timers"},
        {"/dh me", "/dh me", "none", "", "Send maplink and death coordinates to yourself"},
        {"/dh <player>", "/dh %s", "text", "Player Name", "Send maplink and death coordinates to another player"},
        {"/dh time", "/dh time", "none", "", "Check cooldown remaining on your ability"},

        {"§e--- Death Master Rank ---", "", "none", "", ""},
        {"/respawn", "/respawn", "none", "", "Places you alive at exact death location"},
        {"/respawn time", "/respawn time", "none", "", "Check cooldown remaining on your ability"},

        {"§e--- Scuba Rank ---", "", "none", "", ""},
        {"/scuba on", "/scuba on", "none", "", "Allows you to breathe underwater"},
        {"/scuba off", "/scuba off", "none", "", "Disable underwater breathing"},

        {"§e--- Mini Ranks ---", "", "none", "", ""},
        {"/mr glass", "/mr glass", "none", "", "Converts sand to glass when placed"},
        {"/mr obsidian", "/mr obsidian", "none", "", "Converts soul sand to obsidian when placed"},
        {"/mr mycelium", "/mr mycelium", "none", "", "Converts dirt to mycelium when placed"}
    };

    // Channels commands documentation
    private static final String[][] CHANNEL_COMMANDS = {
        {"§e--- Using Chat Channels ---", "", "none", "", ""},
        {"Local Chat", "", "none", "", "Just type normally (50 block radius)"},
        {"/y <message>", "/y %s", "text", "Message", "Global chat - entire server hears"},
        {"/sh <message>", "/sh %s", "text", "Message", "Global chat (alias for /y)"},
        {"/me <message>", "/me %s", "text", "Message", "Talk about yourself in 3rd person (Requires SK)"},
        {"/mch <message>", "/mch %s", "text", "Message", "Market chat - buying/selling/jobs"},
        {"/pvp <message>", "/pvp %s", "text", "Message", "PvP arena chat"},
        {"/mg <message>", "/mg %s", "text", "Message", "Minigame chat (Block Party, Lava Run, Spleef)"},

        {"§e--- Managing Channels ---", "", "none", "", ""},
        {"/ch list", "/ch list", "none", "", "List all channels you can join"},
        {"/ch join <channel>", "/ch join %s", "text", "Channel Name", "Join a specific chat channel"},
        {"/ch leave <channel>", "/ch leave %s", "text", "Channel Name", "Leave a specific chat channel"},

        {"§e--- Group Chat ---", "", "none", "", ""},
        {"/p <message>", "/p %s", "text", "Message", "Send message to group chat"},
        {"/group invite <player>", "/group invite %s", "player", "Player Name", "Invite player to group chat"},
        {"/group join <player>", "/group join %s", "player", "Player Name", "Join a group chat after invite"},
        {"/group leave", "/group leave", "none", "", "Leave your current group chat"},
        {"/group list", "/group list", "none", "", "List online members of your group"},

        {"§e--- Private Messages ---", "", "none", "", ""},
        {"/msg <player> <message>", "/msg %s %s", "player_text", "Player|Message", "Send private message to a player"},
        {"/r <message>", "/r %s", "text", "Message", "Reply to last PM received or sent"},
        {"/rl <message>", "/rl %s", "text", "Message", "Reply only to last PM you sent"}
    };

    // Scrollbar constants
    private static final int SCROLLBAR_WIDTH = 8;

    // Tab descriptions shown below tab bar
    private static final String[] TAB_DESCRIPTIONS = {
        "§7Teleportation and utility commands for quick navigation around Selnora.", // Quick
        "§7WorldGuard region commands - claim, manage, and protect your builds.", // Region
        "§7How to create automated chest shops with signs (Shopkeeper rank).", // ChestShop
        "§7LWC (Lightweight Chest Protection) - lock chests, doors, and more.", // LWC
        "§7Special rank abilities and commands - Doctor, Repairman, and more.", // Ranks
        "§7Chat channels, group chat, and private messaging commands.", // Channels
        "§7How to build CraftBook elevator signs to move between floors.", // Lifts
        "§7Click any command for details and examples. Scroll with mouse wheel.", // Help
        "§7Saved /me emotes. Click to send, §cx§7 to remove. Emotes are saved automatically." // Emotes
    };

    // Help tab entries - organized by sections with meaningful subsections only
    // Format: {Command, Short Description, Detailed Usage Info}
    private static final String[][] HELP_ENTRIES = {
        // Teleportation
        {"§e--- Teleportation ---", "", ""},
        {"/hub", "Teleport to the Hub", "§fTeleport to Hub - the main navigation area.\n§7Hub contains portals to all server locations:\n§7• Games, towns, farms, wild survival\n§a§lExample: §f/hub"},
        {"/spawn", "Teleport to world spawn", "§fTeleport to current world's spawn location.\n§7Each world has its own spawn point.\n§a§lExample: §f/spawn"},
        {"/home", "Teleport to your home", "§fTeleport to your set home location.\n§7You must first set a home with /sethome.\n§a§lExample: §f/home"},
        {"/sethome", "Set your home location", "§fSet your home teleport point.\n§7Stand where you want your home, then run:\n§a§lExample: §f/sethome\n§7Tip: Set it at your base for quick returns!"},
        {"/tut", "Go to tutorial", "§fTeleport to the server tutorial.\n§7Review the tutorial if you forget something.\n§a§lExample: §f/tut"},

        // Information - simplified
        {"§e--- Information ---", "", ""},
        {"/rules", "View server rules", "§fDisplay Selnora rules.\n§a§lExamples:\n§f/rules §7- Show first page\n§f/rules 2 §7- Show second page\n§7Full rules: selnora.org/cv-site/rules.html"},
        {"/faq", "Frequently asked questions", "§fDisplay frequently asked questions.\n§7Common questions answered by staff.\n§a§lExample: §f/faq"},
        {"/help <topic>", "Get help on topics", "§fGet help on various server topics.\n§a§lTopics available:\n§f/help commands §7- Command list\n§f/help chat §7- Chat system\n§f/help group §7- Party/group system\n§f/help regions §7- Land claiming\n§f/help shop §7- ChestShops\n§f/help lwc §7- Chest protection"},
        {"/website", "Get website link", "§fPrints the Selnora website link.\n§7Click the link in chat to open.\n§a§lExample: §f/website"},
        {"/vote", "Get voting links", "§fGet links to vote for the server.\n§7Voting gives you in-game currency!\n§a§lExample: §f/vote"},

        // Location & Utility - simplified
        {"§e--- Location & Utility ---", "", ""},
        {"/where", "Show your coordinates", "§fShow your current location.\n§7Displays: World, X/Y/Z, direction facing.\n§a§lExample: §f/where"},
        {"/maplink", "Get map link", "§fGet a web link to your location.\n§7Opens your position on the map overviewer.\n§a§lExample: §f/maplink"},
        {"/time", "Show Minecraft time", "§fShow current Minecraft world time.\n§a§lExample: §f/time"},
        {"/who", "List online players", "§fList all currently online players.\n§a§lExample: §f/who"},
        {"/modlist", "List online staff", "§fList all online staff members.\n§7Use this to see who can help you.\n§a§lExample: §f/modlist"},
        {"/ping", "Check connection", "§fCheck your connection to the server.\n§7Good for checking if you're lagging.\n§a§lExample: §f/ping"},

        // Staff Assistance
        {"§e--- Staff Assistance ---", "", ""},
        {"/modreq <message>", "Request staff help", "§fRequest help from staff members.\n§a§lUse for:\n§7• Someone griefed your build\n§7• Someone stole from you\n§7• Rule violations\n§7• Questions staff can answer\n§a§lExample: §f/modreq Someone broke my house at 100 64 200"},

        // Ranks
        {"§e--- Ranks ---", "", ""},
        {"/rank list all", "View all available ranks", "§fView all ranks available on the server.\n§7Ranks you have are shown in §agreen§7.\n§7Ranks you don't have yet are shown in §cred§7.\n§a§lExample: §f/rank list all"}
    };

    // Lift tab instructions
    private static final String[] LIFT_INSTRUCTIONS = {
        "§e§lCraftBook Elevator Signs", "",
        "§fElevators let you move between floors using wall signs.",
        "§fSigns must be directly above/below each other.", "",

        "§a§lSign Types:",
        "§f• §b[Lift Up]§f - Right-click to go UP to next elevator sign",
        "§f• §b[Lift Down]§f - Right-click to go DOWN to next elevator sign",
        "§f• §b[Lift]§f - Destination only (can't click, used with others)",
        "§f• §b[Lift UpDown]§f - Click top half=UP, bottom half=DOWN",
        "§f                   OR jump=UP, crouch=DOWN", "",

        "§a§lHow to Build:",
        "§f1. Place a wall sign where you want the elevator",
        "§f2. On line 2, write: §b[Lift Up]§f, §b[Lift Down]§f, or §b[Lift UpDown]",
        "§f3. Line 1 can be a floor name (players see it on arrival)",
        "§f4. Place another sign directly above or below", "",

        "§a§lExample - 3 Floor Building:",
        "§f  Floor 3 (top):    Line 1: 'Roof'      Line 2: [Lift Down]",
        "§f  Floor 2 (middle): Line 1: 'Bedroom'   Line 2: [Lift UpDown]",
        "§f  Floor 1 (bottom): Line 1: 'Lobby'     Line 2: [Lift Up]", "",

        "§c§lTips:",
        "§f• Make sure there's room at destination (not obstructed)",
        "§f• Signs must be at same X/Z coordinates",
        "§f• Have floor space below destination sign",
        "§f• Button lifts: put button on opposite side of sign's block", "",

        "§d§lPrivate Lift Signs:",
        "§fUse §b{}§f instead of §b[]§f to make lifts private/restricted:",
        "§f• §b{Lift Up}§f - Private lift going up",
        "§f• §b{Lift Down}§f - Private lift going down",
        "§f• §b{Lift UpDown}§f - Private bidirectional lift",
        "§fPrivate lifts can be combined with region permissions",
        "§for other access control methods to restrict usage."
    };

    // ChestShop sign formatting instructions
    private static final String[] CHEST_SHOP_INSTRUCTIONS = {
        "§e§lShopkeeper Chest Shops", "",
        "§fCreate automated shops using signs and chests!",
        "§7Requires: Shopkeeper rank", "",

        "§a§lRequirements:",
        "§f• One chest",
        "§f• One sign",
        "§f• One block to place sign on (above chest)", "",

        "§a§lSetup Steps:",
        "§f1. Place your chest",
        "§f2. Place a block directly above the chest",
        "§f3. Place a sign on that block",
        "§f4. Put the item you want to sell in the chest", "",

        "§a§lSign Format:",
        "§fLine 1: §b[Leave blank]",
        "§fLine 2: §bQuantity §7(e.g., 1, 16, 64)",
        "§fLine 3: §bSellPrice:BuyPrice §7(e.g., 10:4)",
        "§fLine 4: §bItem name §7(use /iteminfo while holding)", "",

        "§a§lExample - Diamond Shop:",
        "§fLine 1: §8(blank)",
        "§fLine 2: §b1",
        "§fLine 3: §b10:4",
        "§fLine 4: §bdiamond",
        "§7This sells 1 diamond for 10 cubes, buys for 4 cubes", "",

        "§a§lSell-Only Shop:",
        "§fSet buy price to 0: §b10:0",
        "§7Players can only buy from you", "",

        "§a§lBuy-Only Shop:",
        "§fSet sell price to 0: §b0:4",
        "§7Players can only sell to you", "",

        "§a§lImportant Commands:",
        "§f/iteminfo §7- Shows correct item name for sign",
        "§7(Hold the item and type the command)", "",

        "§a§lNotes:",
        "§f• Chest is automatically LWC protected",
        "§f• You must have cubes in your account to buy items",
        "§f• Players right-click the sign to trade",
        "§f• Sign updates automatically when created"
    };

    /**
     * Keeps the config used for quick-rank enablement, the optional home buttons, and the saved
     * emotes list that the Emotes tab reads and edits.
     */
    public QuickActionScreen(CVCConfig config) {
        super(Component.literal("Quick Actions"));
        this.config = config;
    }

    /**
     * Convenience constructor that pulls the shared config from CommonClass.
     */
    public QuickActionScreen() {
        this(CommonClass.getConfig());
    }

    /**
     * Runs on first open, on resize, and on every rebuildWidgets call (switchTab, tick). All
     * widgets are therefore recreated from the current fields each time, and the tab highlight and
     * Quick-tab buttons always reflect currentTab.
     */
    @Override
    protected void init() {
        super.init();

        // Calculate tab layout with equal widths
        int tabWidth = getTabWidth();
        // Tab height and Y here must match render, which recomputes the same values to draw the
        // underline and the description under the tab bar.
        int tabHeight = scaled(16);
        int tabY = scaled(25);
        // Centres the whole tab row. Example: width 480 with tab width 49 gives 240 - 441 / 2 =
        // 240 - 220 = 20 as the first tab's x.
        int tabStartX = width / 2 - (TABS.length * tabWidth) / 2;

        // Tabs at top
        for (int i = 0; i < TABS.length; i++) {
            // Copied into a final local so each button's lambda captures its own index rather than
            // the shared loop variable.
            final int tabIndex = i;
            String tabName = TABS[i];
            // The §a formatting code colours the active tab's label green. Since init reruns on
            // every tab switch, the highlight moves with currentTab.
            if (i == currentTab) {
                tabName = "§a" + tabName; // Highlight active tab
            }

            // Each button is 2 pixels narrower than its slot, leaving a gap between neighbours.
            // render's underline subtracts the same 2.
            addRenderableWidget(Button.builder(
                Component.literal(tabName),
                btn -> switchTab(tabIndex))
                .bounds(tabStartX + i * tabWidth, tabY, tabWidth - 2, tabHeight)
                .build());
        }

        // Buttons (for Quick tab only, Region tab is scrollable list)
        if (currentTab != 1 && currentTab != 3 && currentTab != 4 && currentTab != 2 && currentTab != 6 && currentTab != 7) {
            // Only show these for Quick tab (tab 0)
            if (currentTab == 0) {
                // Records the rank manager's current revision before building toggles. tick then
                // only rebuilds when the revision moves past the state these buttons were built
                // from, instead of rebuilding right after opening.
                if (CommonClass.getQuickRankStateManager() != null) {
                    quickRankUiRevision = CommonClass.getQuickRankStateManager().getUiRevision();
                }
                buildCommandButtons();
                buildQuickRankToggleButtons();

                // Command history buttons at bottom
                LinkedList<String> history = getCommandHistory();
                // Up to three history entries become buttons stacked just above the Close button.
                // With no history, a disabled hint button is shown instead.
                if (!history.isEmpty()) {
                    int btnHeight = scaled(14);
                    int btnWidth = Math.min(scaled(200), width - 40);
                    int spacing = scaled(2);
                    int maxItems = 3;
                    int count = Math.min(history.size(), maxItems);
                    int closeButtonTop = height - scaled(28);
                    // Stacks upward from the Close button. Example at scale 1 with height 270 and
                    // 3 entries: closeButtonTop 242, so startY = 242 - 8 - 3 * 16 = 186, and the
                    // rows sit at 186, 202 and 218.
                    int startY = closeButtonTop - scaled(8) - count * (btnHeight + spacing);

                    for (int i = 0; i < count; i++) {
                        String cmd = history.get(i);
                        int y = startY + i * (btnHeight + spacing);

                        // Clicking re-sends the stored command text through executeCommand, which
                        // also closes the screen.
                        addRenderableWidget(Button.builder(
                            Component.literal(cmd),
                            btn -> executeCommand(cmd))
                            .bounds(width / 2 - btnWidth / 2, y, btnWidth, btnHeight)
                            .build());
                    }
                } else {
                    // Show "No recent commands" message
                    int hintWidth = Math.min(scaled(200), width - 40);
                    int hintHeight = scaled(14);
                    // Uses a button only as a framed label. The no-op handler and the inactive
                    // flag below make it unclickable and grey.
                    Button noHistory = addRenderableWidget(Button.builder(
                        Component.literal("§7No recent commands"),
                        btn -> {})
                        .bounds(width / 2 - hintWidth / 2, height - scaled(50), hintWidth, hintHeight)
                        .build());
                    noHistory.active = false;
                }
            }
        }

        // Close button (always visible, always at bottom)
        int closeWidth = scaled(100);
        int closeHeight = scaled(20);
        addRenderableWidget(Button.builder(
            Component.literal("Close"),
            btn -> onClose())
            .bounds(width / 2 - closeWidth / 2, height - closeHeight - scaled(8), closeWidth, closeHeight)
            .build());
    }

    /**
     * Set by buildQuickRankToggleButtons when at least one rank button was placed. render draws
     * the "Ranks" caption only while this is true.
     */
    private boolean showQuickRankHeader = false;
    /**
     * Centre X and Y for that caption, placed 10 scaled pixels above the rank grid.
     */
    private int quickRankHeaderCenterX = 0;
    private int quickRankHeaderY = 0;
    /**
     * Long.MIN_VALUE acts as a "never seen" sentinel until init reads the manager's real revision.
     */
    private long quickRankUiRevision = Long.MIN_VALUE;

    /**
     * Lays out one toggle button per config-enabled QuickRank in a 2-column, 4-row grid at the
     * bottom right, above Close. Each button's colour and tooltip come from the manager's current
     * state for that rank.
     */
    private void buildQuickRankToggleButtons() {
        // Cleared first so a rebuild with no enabled ranks hides the caption left over from a
        // previous build.
        showQuickRankHeader = false;

        QuickRankStateManager rankStateManager = CommonClass.getQuickRankStateManager();
        List<QuickRank> enabledRanks = new ArrayList<>();
        for (QuickRank rank : QuickRank.values()) {
            if (rank.isEnabledInConfig(config)) {
                enabledRanks.add(rank);
            }
        }

        // With no enabled ranks, nothing is placed and the caption stays hidden.
        if (enabledRanks.isEmpty()) return;

        // Scaled sizes with hard minimums, so the grid stays clickable when the scale factor is as
        // low as 0.5.
        int btnWidth = Math.max(scaled(44), 40);
        int btnHeight = Math.max(scaled(14), 12);
        int spacing = Math.max(scaled(3), 2);
        int cols = 2;
        int rows = 4;
        int margin = scaled(12);

        // Example at scale 1: 2 * 44 + 3 = 91 pixels wide and 4 * 14 + 3 * 3 = 65 pixels tall.
        int blockWidth = cols * btnWidth + (cols - 1) * spacing;
        int blockHeight = rows * btnHeight + (rows - 1) * spacing;

        // Position: bottom-right, above Close button
        int startX = width - blockWidth - margin;
        int closeButtonTop = height - scaled(28);
        // Bottom-aligns the grid 8 scaled pixels above the Close button. Example with height 270
        // at scale 1: 242 - 65 - 8 = 169.
        int startY = closeButtonTop - blockHeight - scaled(8);
        showQuickRankHeader = true;
        quickRankHeaderCenterX = startX + blockWidth / 2;
        quickRankHeaderY = startY - scaled(10);

        // At most cols * rows = 8 ranks get a button; any further enabled ranks are left out.
        // Placement is row-major.
        for (int i = 0; i < enabledRanks.size() && i < (cols * rows); i++) {
            QuickRank rank = enabledRanks.get(i);
            // With no state manager every rank shows as UNKNOWN. Its click handler then does
            // nothing, because the lambda below checks the manager for null.
            QuickRankStateManager.RankState state = rankStateManager != null
                ? rankStateManager.getState(rank)
                : QuickRankStateManager.RankState.UNKNOWN;
            // Example: i = 5 gives col 1, row 2, so the right-hand button of the third row.
            int col = i % cols;
            int row = i / cols;

            int x = startX + col * (btnWidth + spacing);
            int y = startY + row * (btnHeight + spacing);

            Button button = addRenderableWidget(Button.builder(
                buildQuickRankButtonLabel(rank, state),
                btn -> {
                    // The screen closes only when requestToggle reports it accepted the request.
                    // Otherwise the screen stays open, and a later revision change can redraw the
                    // button.
                    if (rankStateManager != null && rankStateManager.requestToggle(Minecraft.getInstance(), rank, true)) {
                        onClose();
                    }
                })
                .tooltip(Tooltip.create(Component.literal(buildQuickRankTooltip(rank, state))))
                .bounds(x, y, btnWidth, btnHeight)
                .build());
            // Ranks the manager marks UNSUPPORTED stay visible in red but cannot be clicked.
            button.active = state != QuickRankStateManager.RankState.UNSUPPORTED;
        }
    }

    /**
     * Maps each state to a formatting-code colour prefix on the rank's label. The switch covers
     * every RankState constant, so no default branch is needed.
     */
    private Component buildQuickRankButtonLabel(QuickRank rank, QuickRankStateManager.RankState state) {
        String color = switch (state) {
            case ENABLED -> "§a";
            case DISABLED -> "§f";
            case UNKNOWN -> "§e";
            case UNSUPPORTED -> "§c";
        };
        return Component.literal(color + rank.getButtonLabel());
    }

    /**
     * The tooltip shows which command a click would send: the "off" command when the rank is
     * enabled, the "on" command when disabled or unknown, and a retry hint instead of a command
     * when unsupported.
     */
    private String buildQuickRankTooltip(QuickRank rank, QuickRankStateManager.RankState state) {
        return switch (state) {
            case ENABLED -> rank.getTooltipText() + "\nCurrent: Enabled\nClick to send: " + rank.getToggleCommand(false);
            case DISABLED -> rank.getTooltipText() + "\nCurrent: Disabled\nClick to send: " + rank.getToggleCommand(true);
            case UNKNOWN -> rank.getTooltipText() + "\nCurrent: Unknown\nClick to send: " + rank.getToggleCommand(true);
            case UNSUPPORTED -> rank.getTooltipText() + "\nCurrent: Not working\nThe server rejected this command.\nReconnect or re-open the screen later to retry.";
        };
    }

    /**
     * Both offsets and the Help selection are reset so the new tab starts at its top.
     * rebuildWidgets then reruns init so the buttons match the new tab.
     */
    private void switchTab(int tab) {
        currentTab = tab;
        helpScrollOffset = 0;
        commandScrollOffset = 0;
        selectedHelpEntry = -1;
        rebuildWidgets();
    }

    /**
     * The guard repeats the caller's own tab-0 check, so the Quick layout is only ever built for
     * tab 0.
     */
    private void buildCommandButtons() {
        // Only show command buttons for Quick tab (tab 0)
        if (currentTab != 0) return;

        buildQuickTabLayout();
    }

    /**
     * Builds the Quick tab's buttons: a centred top row of four, a centred Spawn/Hub/Home row with
     * an optional second row for extra homes, and a right-hand column of SetHome buttons
     * vertically aligned with that block.
     */
    private void buildQuickTabLayout() {
        // Layout for Quick tab: top row, Spawn/Hub/Home, extra homes, SetHome commands
        int btnWidth = scaled(80);
        int btnHeight = scaled(20);
        int spacing = scaled(5);

        // Ensure 4 buttons fit with margin
        int maxWidthForFour = ((width - 40) / 4) - spacing;
        btnWidth = Math.min(btnWidth, maxWidthForFour);
        btnWidth = Math.max(btnWidth, 50);

        // Top row: wand, journal, money (centered)
        String[] topCommands = {"//wand", "/journal", "/money"};

        // Position right below tab bar
        int tabHeight = scaled(16);
        // Example at scale 1: 25 + 16 + 16 = 57, leaving room for the tab bar and the one-line
        // description that render draws under it.
        int topRowY = scaled(25) + tabHeight + scaled(16); // Below tabs + description space
        // +1 for "Money Pay" button added after loop
        int topRowCount = topCommands.length + 1;
        // Example at scale 1 with width 80 and spacing 5: 4 * 85 - 5 = 335 pixels, so the row
        // starts at 240 - 167 = 73 on a 480-wide screen.
        int topRowWidth = topRowCount * (btnWidth + spacing) - spacing;
        int topRowStartX = width / 2 - topRowWidth / 2;

        for (int i = 0; i < topCommands.length; i++) {
            String cmd = topCommands[i];
            int x = topRowStartX + i * (btnWidth + spacing);

            addRenderableWidget(Button.builder(
                Component.literal(getDisplayName(cmd)),
                btn -> executeCommand(cmd))
                .bounds(x, topRowY, btnWidth, btnHeight)
                .build());
        }

        // "Money Pay" opens an input screen instead of executing immediately
        int moneyPayX = topRowStartX + topCommands.length * (btnWidth + spacing);
        // Opens the two-field input screen with this screen as parent instead of sending anything,
        // so the player and amount are filled in before the command runs.
        addRenderableWidget(Button.builder(
            Component.literal("Money Pay"),
            btn -> {
                if (minecraft != null) {
                    minecraft.setScreen(new RegionCommandInputScreen(
                        this,
                        "/money pay %s %s",
                        "player_text",
                        "Player|Amount",
                        "Pay a player a specified amount"));
                }
            })
            .bounds(moneyPayX, topRowY, btnWidth, btnHeight)
            .build());

        // SetHome commands on right side, dynamic based on enabled home features
        List<String> setHomeCommands = new ArrayList<>();
        // Plain "/sethome" is always present. The numbered ones follow only when their extra homes
        // are enabled in config, keeping the column in order 1, 2, 3.
        setHomeCommands.add("/sethome");
        if (config.isQuickMenuHome2Enabled()) {
            setHomeCommands.add("/sethome 2");
        }
        if (config.isQuickMenuHome3Enabled()) {
            setHomeCommands.add("/sethome 3");
        }

        int minBtnWidth = scaled(50);
        int margin = scaled(15);

        // Calculate if we need to shrink spawn, hub, and home buttons
        // The widest point is the home button's right edge on the left side
        // Formula: hubX = centerX - btnWidth/2, spawnX = hubX - (btnWidth + spacing), homeX = hubX + (btnWidth + spacing), homeRight = homeX + btnWidth
        while (btnWidth > minBtnWidth) {
            int rightColXTest = width - btnWidth - margin;
            int hubXTest = width / 2 - btnWidth / 2;
            int homeRightEdge = hubXTest + (btnWidth + spacing) + btnWidth; // hubX + spacing + width for home's right edge

            if (homeRightEdge <= rightColXTest - scaled(10)) break; // Stop shrinking when it fits
            btnWidth--;
        }

        int rightColX = width - btnWidth - margin;
        boolean hasHome2 = config.isQuickMenuHome2Enabled();
        boolean hasHome3 = config.isQuickMenuHome3Enabled();
        // A second row exists only when at least one extra home is enabled.
        int rows = (!hasHome2 && !hasHome3) ? 1 : 2;
        int minY = topRowY + btnHeight + spacing * 2;
        int blockHeight = rows * (btnHeight + spacing) - spacing;
        // Centres the Spawn/Hub/Home block vertically but never above minY, which sits below the
        // top row. Example: height 270 at scale 1 with two rows gives minY 87 and block height 45,
        // so max(87, 113) + 4 = 117.
        int startY = Math.max(minY, height / 2 - blockHeight / 2) + scaled(4);

        // Hub is centred, and Spawn and Home sit one button-plus-gap to its left and right.
        int hubX = width / 2 - btnWidth / 2;
        int spawnX = hubX - (btnWidth + spacing);
        int homeX = hubX + (btnWidth + spacing);

        // Spawn, Hub and Home (main row)
        addRenderableWidget(Button.builder(
            Component.literal(getDisplayName("/spawn")),
            btn -> executeCommand("/spawn"))
            .bounds(spawnX, startY, btnWidth, btnHeight)
            .build());

        addRenderableWidget(Button.builder(
            Component.literal(getDisplayName("/hub")),
            btn -> executeCommand("/hub"))
            .bounds(hubX, startY, btnWidth, btnHeight)
            .build());

        addRenderableWidget(Button.builder(
            Component.literal(getDisplayName("/home")),
            btn -> executeCommand("/home"))
            .bounds(homeX, startY, btnWidth, btnHeight)
            .build());

        // Optional second row for extra home teleports (/home 2, /home 3)
        if (rows == 2) {
            int row2Y = startY + btnHeight + spacing;

            java.util.List<String> extraHomes = new java.util.ArrayList<>();
            if (hasHome2) extraHomes.add("/home 2");
            if (hasHome3) extraHomes.add("/home 3");

            int row2Width = extraHomes.size() * (btnWidth + spacing) - spacing;
            // The extra homes are centred as their own row. One enabled home sits directly under
            // Hub; two sit as a pair around the centre line.
            int row2StartX = width / 2 - row2Width / 2;

            for (int i = 0; i < extraHomes.size(); i++) {
                String cmd = extraHomes.get(i);
                int x = row2StartX + i * (btnWidth + spacing);
                addRenderableWidget(Button.builder(
                    Component.literal(getDisplayName(cmd)),
                    btn -> executeCommand(cmd))
                    .bounds(x, row2Y, btnWidth, btnHeight)
                    .build());
            }
        }

        // SetHome buttons stacked in order, vertically centered on the home block
        int setHomeBlockHeight = setHomeCommands.size() * (btnHeight + spacing) - spacing;
        // Centres the SetHome stack on the home block, floored at minY. Example: three SetHome
        // buttons (height 70) beside the 45-pixel block starting at 117 give 117 + (-25 / 2) = 117
        // - 12 = 105.
        int setHomeStartY = Math.max(minY, startY + (blockHeight - setHomeBlockHeight) / 2);
        for (int i = 0; i < setHomeCommands.size(); i++) {
            String cmd = setHomeCommands.get(i);
            int y = setHomeStartY + i * (btnHeight + spacing);
            addRenderableWidget(Button.builder(
                Component.literal(getDisplayName(cmd)),
                btn -> executeCommand(cmd))
                .bounds(rightColX, y, btnWidth, btnHeight)
                .build());
        }
    }

    /**
     * Builds a button label from a command string, checked in order. Every leading slash is
     * stripped, a known prefix (rg, region, cshop, party) is dropped, anything starting with "c"
     * is kept as typed, and the rest gets a capital first letter. Examples: "//wand" gives "Wand",
     * "/sethome 2" gives "Sethome 2", and "/cinfo" stays "cinfo".
     */
    private String getDisplayName(String command) {
        // Remove leading / and handle both //wand and rg commands
        String clean = command.replaceFirst("^/+", "");

        // Handle rg commands - extract just the suffix
        if (clean.startsWith("rg ")) {
            return clean.substring(3); // Remove "rg "
        }

        // Handle region commands - extract just the suffix
        if (clean.startsWith("region ")) {
            return clean.substring(7); // Remove "region "
        }

        // Handle cshop commands - extract just the suffix
        if (clean.startsWith("cshop ")) {
            return clean.substring(6); // Remove "cshop "
        }

        // Handle party commands - extract just the suffix
        if (clean.startsWith("party ")) {
            return clean.substring(6); // Remove "party "
        }

        // Handle commands starting with 'c' (LWC commands) - keep as-is
        if (clean.startsWith("c")) {
            return clean;
        }

        // Default: capitalize first letter
        if (!clean.isEmpty()) {
            return clean.substring(0, 1).toUpperCase() + clean.substring(1);
        }

        return clean;
    }

    /**
     * Sends the command only when a player and a connection exist. The screen closes either way,
     * so a button never leaves the menu open without a result.
     */
    private void executeCommand(String command) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.getConnection() != null) {
            // CommandHelper.execute receives the raw command text, including its leading slash,
            // plus a true flag; its own handling decides what that flag does.
            CommandHelper.execute(client, command, true);
            onClose();
            return;
        }
        onClose();
    }

    /**
     * Polls the rank state manager once per tick on the Quick tab. When the revision differs from
     * the one the buttons were built from, it stores the new value and rebuilds, so rank button
     * colours and tooltips follow server replies.
     */
    @Override
    public void tick() {
        super.tick();
        // Other tabs have no rank buttons, so changes are ignored there. init captures the latest
        // revision when returning to tab 0.
        if (currentTab != 0) {
            return;
        }

        QuickRankStateManager rankStateManager = CommonClass.getQuickRankStateManager();
        if (rankStateManager == null) {
            return;
        }

        long currentRevision = rankStateManager.getUiRevision();
        if (currentRevision != quickRankUiRevision) {
            quickRankUiRevision = currentRevision;
            rebuildWidgets();
        }
    }

    /**
     * Drawing order matters: the dim layer, title, underline and description go first, then
     * super.render draws the widgets, then the per-tab text lists and the mob panel are drawn last
     * so they appear on top of everything.
     */
    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {

        // Don't call renderBackground() - just draw a manual dim layer
        context.fill(0, 0, width, height, 0x90000000); // Semi-transparent black

        // Title - always show at top
        context.drawCenteredString(font, this.title, width / 2, scaled(8), 0xFF55FF55);

        // Calculate tab positions for underline
        int tabWidth = getTabWidth();
        // These must match init's values, or the underline would not line up with the tab buttons.
        int tabHeight = scaled(16);
        int tabY = scaled(25);
        int tabStartX = width / 2 - (TABS.length * tabWidth) / 2;

        // Underline active tab - right below the tab itself
        int underlineY = tabY + tabHeight;
        // The underline spans the active tab's slot minus the same 2-pixel gap init leaves between
        // buttons, drawn 2 pixels tall just below it.
        context.fill(tabStartX + currentTab * tabWidth, underlineY,
                    tabStartX + (currentTab + 1) * tabWidth - 2, underlineY + 2, 0xFF00FF00);

        // Show tab description below underline
        if (currentTab < TAB_DESCRIPTIONS.length) {
            context.drawCenteredString(font, Component.literal(TAB_DESCRIPTIONS[currentTab]), width / 2, underlineY + scaled(4), 0xFFAAAAAA);
        }

        // Super call renders buttons - this should happen before our overlays
        super.render(context, mouseX, mouseY, delta);

        // Now render the scrollable content on top of everything
        if (currentTab == 1) {
            renderCommandList(context, mouseX, mouseY, REGION_COMMANDS);
        } else if (currentTab == 2) {
            renderInstructionLines(context, mouseX, mouseY, CHEST_SHOP_INSTRUCTIONS);
        } else if (currentTab == 3) {
            renderCommandList(context, mouseX, mouseY, LWC_COMMANDS);
        } else if (currentTab == 4) {
            renderCommandList(context, mouseX, mouseY, RANK_COMMANDS);
        } else if (currentTab == 5) {
            renderCommandList(context, mouseX, mouseY, CHANNEL_COMMANDS);
        } else if (currentTab == 6) {
            renderInstructionLines(context, mouseX, mouseY, LIFT_INSTRUCTIONS);
        } else if (currentTab == 7) {
            renderHelpEntries(context, mouseX, mouseY);
        } else if (currentTab == 8) {
            renderEmotesTab(context, mouseX, mouseY);
        } else {
            // For Quick tab, show hint if no command history
            if (getCommandHistory().isEmpty()) {
                // Drawn at a fixed height - 70, unscaled, beneath the Quick-tab buttons when no
                // history buttons take that space.
                context.drawCenteredString(font, Component.literal("§7Click a button to execute"), width / 2, height - 70, 0xFFAAAAAA);
            }

            // The caption position comes from the last buildQuickRankToggleButtons call, so it
            // tracks the rank grid after every rebuild.
            if (currentTab == 0 && showQuickRankHeader) {
                context.drawCenteredString(font, Component.literal("§7Ranks"), quickRankHeaderCenterX, quickRankHeaderY, 0xFFAAAAAA);
            }

            // Show mob cap info for Quick tab
            if (currentTab == 0) {
                renderMobCapInfo(context, mouseX, mouseY);
            }
        }
    }

    /**
     * Draws one scrolled page of a five-column command table: display name, template, parameter
     * type, label, description. It uses fixed pixel positions that mouseClicked and mouseScrolled
     * repeat exactly. Example: height 270 gives a 137-pixel area, so 9 rows of 14 pixels.
     */
    private void renderCommandList(GuiGraphics context, int mouseX, int mouseY, String[][] commands) {
        int scrollTop = 58;
        int scrollBottom = height - 75;
        int scrollRight = width - 15;
        int lineHeight = 14;
        int contentHeight = scrollBottom - scrollTop;
        int visibleLines = contentHeight / lineHeight;
        int leftMargin = 25;
        int descX = 220;

        // Render command list
        for (int i = 0; i < visibleLines && (i + commandScrollOffset) < commands.length; i++) {
            // commandScrollOffset is the first table row shown. The loop stops at whichever comes
            // first, the end of the table or the last whole visible row.
            int index = i + commandScrollOffset;
            String[] cmd = commands[index];
            String displayName = cmd[0];
            String description = cmd[4]; // description
            // Any parameter type other than "none" marks a row that opens an input screen when
            // clicked; such rows are shown in yellow.
            boolean needsParam = !cmd[2].equals("none"); // parameterType

            int y = scrollTop + i * lineHeight;

            // Headers (§e---) are drawn centered and are not clickable
            if (displayName.startsWith("§e---")) {
                context.drawCenteredString(font, Component.literal(displayName), (leftMargin + scrollRight - 25) / 2, y, 0xFFFFFF55);
                continue;
            }

            // Check if mouse is hovering over this line
            boolean isHovered = mouseX >= leftMargin - 5 && mouseX < scrollRight - 25 &&
                               mouseY >= y && mouseY < y + lineHeight;

            // Draw hover highlight
            if (isHovered) {
                context.fill(leftMargin - 5, y - 1, scrollRight - 25, y + lineHeight - 1, 0x40FFFFFF);
            }

            // Draw command (highlight differently for parameterized commands)
            String cmdColor = needsParam ? "§e" : "§b";
            String hoverEffect = isHovered ? "§n" : ""; // Underline when hovered
            context.drawString(font, Component.literal(cmdColor + hoverEffect + displayName), leftMargin, y, 0xFFFFFFFF);

            // Draw description (truncate if too long)
            if (!description.isEmpty()) {
                String desc = description;
                // The description column runs from x 220 to 10 pixels before the hover area's
                // right edge. Example: width 480 gives 465 - 25 - 220 - 10 = 210 pixels.
                int maxDescWidth = scrollRight - 25 - descX - 10;
                if (font.width(desc) > maxDescWidth) {
                    // Removes one character at a time until the text plus "..." fits, so the
                    // ellipsis itself never overflows. If nothing fits, the result is just "...".
                    while (font.width(desc + "...") > maxDescWidth && desc.length() > 0) {
                        desc = desc.substring(0, desc.length() - 1);
                    }
                    desc = desc + "...";
                }
                context.drawString(font, Component.literal("§7" + desc), descX, y, 0xFFAAAAAA);
            }
        }

        // Draw scrollbar
        renderCommandScrollbar(context, commands.length, visibleLines, scrollTop, scrollBottom);

        // Draw hint at bottom
        context.drawCenteredString(font, Component.literal("§8Click command to run • §eYellow§8 = needs input • Scroll with mouse wheel"), width / 2, height - 42, 0xFF666666);
    }

    /**
     * Draws a track and thumb for commandScrollOffset. Thumb size is the visible fraction of the
     * list (at least 20 pixels), and its position is the offset's fraction of the maximum offset.
     * Example: 19 rows, 9 visible and 137 pixels gives a 64-pixel thumb; offset 3 of max 10 puts
     * it at 58 + (int)(73 * 0.3) = 79.
     */
    private void renderCommandScrollbar(GuiGraphics context, int totalItems, int visibleItems, int scrollTop, int scrollBottom) {
        int scrollbarX = width - 15;
        int scrollbarHeight = scrollBottom - scrollTop;

        // Scrollbar track
        context.fill(scrollbarX, scrollTop, scrollbarX + SCROLLBAR_WIDTH, scrollBottom, 0x40FFFFFF);

        // Scrollbar thumb
        float viewRatio = (float) visibleItems / Math.max(1, totalItems);
        int thumbHeight = Math.max(20, (int)(scrollbarHeight * viewRatio));
        // Floored at 1 so a list that fits entirely does not divide by zero; the offset is 0 then,
        // and the thumb sits at the top.
        int maxScroll = Math.max(1, totalItems - visibleItems);
        float scrollRatio = (float) commandScrollOffset / maxScroll;
        int thumbY = scrollTop + (int)((scrollbarHeight - thumbHeight) * scrollRatio);

        int thumbColor = 0xFF666666;
        context.fill(scrollbarX + 1, thumbY, scrollbarX + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Same thumb maths as renderCommandScrollbar but driven by helpScrollOffset. It also
     * highlights the thumb while hovered or dragged, and draws up and down arrows just outside the
     * track. The arrows are drawn only; no handler reacts to clicks on them.
     */
    private void renderScrollbar(GuiGraphics context, int totalItems, int visibleItems, int scrollTop, int scrollBottom) {
        int scrollbarX = width - 15;
        int scrollbarHeight = scrollBottom - scrollTop;

        // Scrollbar track
        context.fill(scrollbarX, scrollTop, scrollbarX + SCROLLBAR_WIDTH, scrollBottom, 0x40FFFFFF);

        // Scrollbar thumb
        float viewRatio = (float) visibleItems / Math.max(1, totalItems);
        int thumbHeight = Math.max(20, (int)(scrollbarHeight * viewRatio));
        int maxScroll = Math.max(1, totalItems - visibleItems);
        float scrollRatio = (float) helpScrollOffset / maxScroll;
        int thumbY = scrollTop + (int)((scrollbarHeight - thumbHeight) * scrollRatio);

        // Highlight thumb if dragging or hovering
        boolean hovered = isMouseOverScrollbar(scrollbarX, thumbY, thumbHeight);
        int thumbColor = (hovered || isDraggingScrollbar) ? 0xFFAAAAAA : 0xFF666666;
        context.fill(scrollbarX + 1, thumbY, scrollbarX + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, thumbColor);

        // Scroll up button
        context.drawCenteredString(font, Component.literal("▲"), scrollbarX + SCROLLBAR_WIDTH / 2, scrollTop - 10, 0xFF888888);

        // Scroll down button
        context.drawCenteredString(font, Component.literal("▼"), scrollbarX + SCROLLBAR_WIDTH / 2, scrollBottom + 2, 0xFF888888);
    }

    /**
     * Reads the raw cursor from the mouse handler instead of taking render's mouse position.
     * Window pixels are converted to GUI units by the window-to-screen size ratio. Example: window
     * 1920 wide, GUI 480 wide, cursor at 960 gives 240.
     */
    private boolean isMouseOverScrollbar(int scrollbarX, int thumbY, int thumbHeight) {
        Minecraft client = Minecraft.getInstance();
        if (client.mouseHandler == null) return false;

        double mouseX = client.mouseHandler.xpos() * width / client.getWindow().getWidth();
        double mouseY = client.mouseHandler.ypos() * height / client.getWindow().getHeight();

        return mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
               mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
    }

    /**
     * Draws plain instruction lines, 11 pixels apart, starting at helpScrollOffset. Example:
     * height 270 gives 137 / 11 = 12 lines, so the 46-line ChestShop text can scroll up to 34
     * lines.
     */
    private void renderInstructionLines(GuiGraphics context, int mouseX, int mouseY, String[] instructions) {
        int scrollTop = 58; // Below tab description
        int scrollBottom = height - 75; // Leave room for Close button
        int startY = scrollTop;
        int lineHeight = 11;
        int maxLines = (scrollBottom - scrollTop) / lineHeight;

        // Draw scrollable instructions
        for (int i = 0; i < maxLines && (i + helpScrollOffset) < instructions.length; i++) {
            // Lines are drawn exactly as stored, so empty strings in the arrays show as blank
            // spacer lines.
            String line = instructions[i + helpScrollOffset];
            context.drawString(font, Component.literal(line), 20, startY + i * lineHeight, 0xFFFFFFFF);
        }

        // Draw scrollbar
        renderScrollbar(context, instructions.length, maxLines, scrollTop, scrollBottom);

        // Draw hint at bottom
        context.drawCenteredString(font, Component.literal("§8Scroll with mouse wheel or drag scrollbar"), width / 2, height - 65, 0xFF888888);
    }

    /**
     * Draws Help entries from helpScrollOffset down. Only the selected entry also lists its detail
     * text, one row per newline-separated line, followed by a 4-pixel gap. Every row counts toward
     * maxLines, so a long expansion pushes later entries off the page.
     */
    private void renderHelpEntries(GuiGraphics context, int mouseX, int mouseY) {
        int scrollTop = 58; // Below tab description
        int scrollBottom = height - 75; // Leave room for Close button
        int scrollRight = width - 15; // Leave room for scrollbar
        int lineHeight = 12;
        // Example: height 270 gives 137 / 12 = 11 rows, counting headers, entries and detail lines
        // alike.
        int maxLines = (scrollBottom - scrollTop) / lineHeight;
        int y = scrollTop;

        int contentWidth = scrollRight - 25;
        int renderedLines = 0;

        // Draw command entries with expanded details
        for (int i = helpScrollOffset; i < HELP_ENTRIES.length && renderedLines < maxLines; i++) {
            String[] entry = HELP_ENTRIES[i];
            String cmd = entry[0];
            String desc = entry[1];

            // Check if this entry is selected/expanded
            boolean isExpanded = (i == selectedHelpEntry);

            // Draw section headers differently
            if (cmd.startsWith("§e---")) {
                // Section header - centered and over full width
                context.drawCenteredString(font, Component.literal(cmd), (20 + contentWidth) / 2, y, 0xFFFFFF55);
                y += lineHeight;
                renderedLines++;
            } else {
                // Check if mouse is hovering over this entry
                boolean isHovered = mouseY >= y && mouseY < y + lineHeight &&
                                   mouseX >= 20 && mouseX < contentWidth;

                // Draw command (highlight on hover)
                String cmdDisplay = isHovered ? "§e§n" + cmd : "§b" + cmd;
                context.drawString(font, Component.literal(cmdDisplay), 20, y, 0xFF55FFFF);

                // Draw short description
                int descXPos = 160;
                if (!desc.isEmpty()) {
                    context.drawString(font, Component.literal("§7- " + desc), descXPos, y, 0xFFAAAAAA);
                }
                y += lineHeight;
                renderedLines++;

                // Draw detailed usage info if expanded
                if (isExpanded && entry.length > 2 && !entry[2].isEmpty()) {
                    // The detail strings use \n as a line separator, so the regex "\\n" splits
                    // them into separate drawn rows.
                    String[] detailLines = entry[2].split("\\n");

                    for (String detailLine : detailLines) {
                        // Detail lines past the page bottom are dropped instead of overflowing
                        // into the hint and Close area.
                        if (renderedLines >= maxLines) break;
                        context.drawString(font, Component.literal("  " + detailLine), 30, y, 0xFFFFFFFF);
                        y += lineHeight;
                        renderedLines++;
                    }

                    // Add spacing after expanded entry
                    if (renderedLines < maxLines) {
                        y += 4;
                    }
                }
            }
        }

        // Draw scrollbar
        renderScrollbar(context, helpRowCount(), maxLines, scrollTop, scrollBottom);

        // Draw hint at bottom
        context.drawCenteredString(font, Component.literal("§8Click a command for details • Scroll with mouse wheel"), width / 2, height - 65, 0xFF888888);
    }

    /**
     * Lists saved emotes from config, one scaled-height row each, with a delete mark at the right
     * end. Rows scroll with commandScrollOffset. mouseClicked repeats the same row and
     * delete-button geometry to decide between sending and removing.
     */
    private void renderEmotesTab(GuiGraphics context, int mouseX, int mouseY) {
        List<String> emotes = config.getSavedEmotes();

        int scrollTop = 58; // Below tab description
        int scrollBottom = height - 75; // Leave room for Close button
        int rowHeight = scaled(18);
        int leftMargin = 15;
        int xBtnSize = scaled(14);
        int rightEdge = width - 20;
        // The text width left after the delete button and padding. Example: width 480 at scale 1
        // gives 460 - 14 - 10 - 15 - 4 = 417 pixels.
        int maxTextWidth = rightEdge - xBtnSize - 10 - leftMargin - 4;
        // Example: height 270 at scale 1 gives 137 / 18 = 7 rows.
        int maxVisible = (scrollBottom - scrollTop) / rowHeight;

        // An empty list shows instructions instead of rows, and skips both the scrollbar and the
        // bottom hint.
        if (emotes.isEmpty()) {
            int midY = scrollTop + (scrollBottom - scrollTop) / 2;
            context.drawCenteredString(font, Component.literal("§7No emotes saved yet."), width / 2, midY - 10, 0xFFAAAAAA);
            context.drawCenteredString(font, Component.literal("§7Type §f/me <message>§7 in chat to add emotes."), width / 2, midY + 4, 0xFFAAAAAA);
            return;
        }

        for (int i = 0; i < maxVisible && (i + commandScrollOffset) < emotes.size(); i++) {
            int idx = i + commandScrollOffset;
            String emote = emotes.get(idx);
            int y = scrollTop + i * rowHeight;

            // The row's click area and the delete button's area do not overlap: the row ends 6
            // pixels before the button's width and the button starts 2 pixels before it.
            boolean rowHovered = mouseX >= leftMargin && mouseX < rightEdge - xBtnSize - 6
                              && mouseY >= y && mouseY < y + rowHeight - 2;
            boolean xHovered = mouseX >= rightEdge - xBtnSize - 2 && mouseX < rightEdge - 2
                              && mouseY >= y + 1 && mouseY < y + xBtnSize + 1;

            if (rowHovered) {
                context.fill(leftMargin, y, rightEdge - xBtnSize - 6, y + rowHeight - 2, 0x40FFFFFF);
            }
            if (xHovered) {
                context.fill(rightEdge - xBtnSize - 2, y + 1, rightEdge - 2, y + xBtnSize + 1, 0x80FF3333);
            }

            // Emote text (truncated if too long)
            String display = emote;
            // Trims one character at a time but never below three characters. The "..." is added
            // only if something was removed, so an emote that already fits is drawn unchanged.
            while (font.width(display) > maxTextWidth && display.length() > 3) {
                display = display.substring(0, display.length() - 1);
            }
            if (display.length() < emote.length()) display += "...";
            context.drawString(font, Component.literal("§7" + display), leftMargin + 4, y + 4, 0xFFFFFFFF);

            // x button
            context.drawCenteredString(font, Component.literal("§c✕"), rightEdge - xBtnSize / 2 - 2, y + 4, 0xFFFF5555);
        }

        // The scrollbar appears only when the list is longer than one page, unlike the other tabs,
        // which always draw one.
        if (emotes.size() > maxVisible) {
            renderCommandScrollbar(context, emotes.size(), maxVisible, scrollTop, scrollBottom);
        }

        context.drawCenteredString(font, Component.literal("§8Click emote to send  •  §c✕§8 to remove  •  /me <msg> to add"), width / 2, height - 65, 0xFF888888);
    }

    /**
     * Each content tab is tested in turn for left clicks. Geometry copies each render method so a
     * click maps to the row it lands on. A handled click returns true; anything else falls through
     * to super, which delivers it to the widgets.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Content area bounds (same as the render methods)
        int scrollAreaTop = 58; // Below tab description
        int scrollAreaBottom = height - 75; // Leave room for Close button
        int scrollAreaRight = width - 15; // Leave room for scrollbar

        if (button == 0) { // Left click
            // Check quick tab mob cap radius slider
            if (currentTab == 0) {
                int sliderHeight = 8;
                // Uses the slider box recorded during the last renderMobCapInfo, so it matches
                // what is on screen. The press also sets the radius right away, so a click without
                // dragging moves the thumb there.
                if (mouseX >= sliderX && mouseX <= sliderX + sliderWidth &&
                    mouseY >= sliderY && mouseY <= sliderY + sliderHeight) {
                    isDraggingRadiusSlider = true;
                    updateRadiusFromMouse(mouseX);
                    return true;
                }
            }

            // Check scrollbar click for tabs with scrollable content (ChestShop, Lifts, Help)
            if ((currentTab == 2 || currentTab == 6 || currentTab == 7) &&
                mouseX >= scrollAreaRight && mouseX <= scrollAreaRight + SCROLLBAR_WIDTH &&
                mouseY >= scrollAreaTop && mouseY <= scrollAreaBottom) {
                isDraggingScrollbar = true;
                updateScrollFromMouse(mouseY);
                return true;
            }

            // Check LWC tab command list
            if (currentTab == 3) {
                int lineHeight = 14;
                int relY = (int) (mouseY - scrollAreaTop);

                // Clicks count from x 20 to 10 pixels before the scrollbar, and from the list top
                // down to the last whole row drawn. The row is relY/14 plus the scroll offset.
                // Example: y 100 with offset 3 is 42/14 = 3, so row 6.
                if (relY >= 0 && mouseX >= 20 && mouseX < scrollAreaRight - 10
                        && relY / lineHeight < (scrollAreaBottom - scrollAreaTop) / lineHeight) {
                    int clickedIndex = (relY / lineHeight) + commandScrollOffset;

                    // Rows past the end of the table are ignored. Header rows pass this check but
                    // are discarded inside handleCommandClick.
                    if (clickedIndex < LWC_COMMANDS.length) {
                        String[] cmd = LWC_COMMANDS[clickedIndex];
                        handleCommandClick(cmd);
                        return true;
                    }
                }
            }

            // Check Region tab command list
            if (currentTab == 1) {
                int lineHeight = 14;
                int relY = (int) (mouseY - scrollAreaTop);

                // Same row mapping as the LWC branch, applied to REGION_COMMANDS.
                if (relY >= 0 && mouseX >= 20 && mouseX < scrollAreaRight - 10
                        && relY / lineHeight < (scrollAreaBottom - scrollAreaTop) / lineHeight) {
                    int clickedIndex = (relY / lineHeight) + commandScrollOffset;

                    if (clickedIndex < REGION_COMMANDS.length) {
                        String[] cmd = REGION_COMMANDS[clickedIndex];
                        handleCommandClick(cmd);
                        return true;
                    }
                }
            }

            // Check Ranks tab command list
            if (currentTab == 4) {
                int lineHeight = 14;
                int relY = (int) (mouseY - scrollAreaTop);

                // Same row mapping as the LWC branch, applied to RANK_COMMANDS.
                if (relY >= 0 && mouseX >= 20 && mouseX < scrollAreaRight - 10
                        && relY / lineHeight < (scrollAreaBottom - scrollAreaTop) / lineHeight) {
                    int clickedIndex = (relY / lineHeight) + commandScrollOffset;

                    if (clickedIndex < RANK_COMMANDS.length) {
                        String[] cmd = RANK_COMMANDS[clickedIndex];
                        handleCommandClick(cmd);
                        return true;
                    }
                }
            }

            // Check Channels tab command list
            if (currentTab == 5) {
                int lineHeight = 14;
                int relY = (int) (mouseY - scrollAreaTop);

                // Same row mapping as the LWC branch, applied to CHANNEL_COMMANDS.
                if (relY >= 0 && mouseX >= 20 && mouseX < scrollAreaRight - 10
                        && relY / lineHeight < (scrollAreaBottom - scrollAreaTop) / lineHeight) {
                    int clickedIndex = (relY / lineHeight) + commandScrollOffset;

                    if (clickedIndex < CHANNEL_COMMANDS.length) {
                        String[] cmd = CHANNEL_COMMANDS[clickedIndex];
                        handleCommandClick(cmd);
                        return true;
                    }
                }
            }

            if (currentTab == 7) {
                int lineHeight = 12;
                // Walks the rows as renderHelpEntries draws them: an expanded entry's detail lines
                // and its 4-pixel gap sit under it, and no more rows than fit are drawn.
                int clickedIndex = -1;
                int rowY = scrollAreaTop;
                int rows = 0;
                int maxLines = (scrollAreaBottom - scrollAreaTop) / lineHeight;
                // Example: entry 1 is expanded with 4 detail lines, the offset is 0, and the click
                // is at y 100. The header takes 58 to 70 and entry 1 takes 70 to 82. Its details
                // and gap then push rowY to 134, so the loop stops with no match, and clicking
                // detail text leaves the selection alone.
                for (int i = helpScrollOffset; i < HELP_ENTRIES.length && rowY <= mouseY && rows < maxLines; i++) {
                    if (mouseY < rowY + lineHeight) {
                        clickedIndex = i;
                        break;
                    }
                    rowY += lineHeight;
                    rows++;
                    int details = i == selectedHelpEntry ? expandedHelpDetailLines() : 0;
                    if (details > 0) {
                        rowY += details * lineHeight + 4;
                        rows += details;
                    }
                }

                // Only handle clicks within content area
                if (mouseX >= 20 && mouseX < scrollAreaRight - 10 && mouseY >= scrollAreaTop && mouseY < scrollAreaBottom) {
                    if (clickedIndex >= 0 && clickedIndex < HELP_ENTRIES.length) {
                        String[] entry = HELP_ENTRIES[clickedIndex];
                        if (!entry[0].startsWith("§e---")) { // Don't select headers
                            // Toggle selection for detailed info display
                            if (selectedHelpEntry == clickedIndex) {
                                selectedHelpEntry = -1; // Deselect if clicking the same one
                            } else {
                                selectedHelpEntry = clickedIndex; // Select new entry
                            }
                            return true;
                        }
                    }
                }
            }

            // Check Emotes tab clicks
            if (currentTab == 8) {
                List<String> emotes = config.getSavedEmotes();
                int scrollTop = 58;
                int scrollBottom = height - 75;
                int rowHeight = scaled(18);
                int leftMargin = 15;
                int xBtnSize = scaled(14);
                int rightEdge = width - 20;
                int maxVisible = (scrollBottom - scrollTop) / rowHeight;

                // Only whole rows count, so a click in the partial space below the last full row
                // does nothing.
                if (mouseY >= scrollTop && mouseY < scrollTop + maxVisible * rowHeight) {
                    int relRow = (int) (mouseY - scrollTop) / rowHeight;
                    int idx = relRow + commandScrollOffset;
                    if (idx >= 0 && idx < emotes.size()) {
                        int y = scrollTop + relRow * rowHeight;
                        // Check x button first
                        if (mouseX >= rightEdge - xBtnSize - 2 && mouseX < rightEdge - 2
                                && mouseY >= y + 1 && mouseY < y + xBtnSize + 1) {
                            // The click removes from config by absolute index. The offset is then
                            // pulled back so the page stays full. Example: 10 emotes, 7 visible
                            // and offset 3; after removal 9 remain, so the offset becomes min(3,
                            // 2) = 2.
                            config.removeEmote(idx);
                            int remaining = config.getSavedEmotes().size();
                            commandScrollOffset = Math.min(commandScrollOffset, Math.max(0, remaining - maxVisible));
                            return true;
                        }
                        // Click anywhere else on the row to send the emote
                        if (mouseX >= leftMargin && mouseX < rightEdge - xBtnSize - 6) {
                            // The emote string is sent as the command text itself, and
                            // executeCommand closes the screen afterwards.
                            executeCommand(emotes.get(idx));
                            return true;
                        }
                    }
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Turns a clicked table row into an action using its five columns: display name, template,
     * parameter type, label, description. Rows with an empty template do nothing, which covers
     * headers and the informational "Local Chat" row in CHANNEL_COMMANDS.
     */
    private void handleCommandClick(String[] cmd) {
        String displayName = cmd[0];
        String commandTemplate = cmd[1];
        String paramType = cmd[2];
        String paramName = cmd[3];
        String description = cmd[4];

        // Skip headers
        if (displayName.startsWith("§e---") || commandTemplate.isEmpty()) {
            return;
        }

        // "none" is sent straight away. "player" and "password" share the single-input screen, and
        // only "player" turns on autocomplete. "text" opens it without autocomplete. "player_text"
        // and the region types open the two-part screen. Any other type is silently ignored.
        if (paramType.equals("none")) {
            // No parameters - execute immediately
            executeCommand(commandTemplate);
        } else if (paramType.equals("player") || paramType.equals("password")) {
            // Single parameter (player or password) - open generic input screen
            boolean autocomplete = paramType.equals("player");
            if (minecraft != null) {
                // This screen is passed as parent, which lets the input screen return here. The
                // parameter label and description become its prompt text.
                minecraft.setScreen(new CommandInputScreen(this, commandTemplate, paramName, autocomplete, description));
            }
        } else if (paramType.equals("text")) {
            // Single text parameter (number, direction, etc.) - open generic text input screen
            if (minecraft != null) {
                minecraft.setScreen(new CommandInputScreen(this, commandTemplate, paramName, false, description));
            }
        } else if (paramType.equals("player_text")) {
            // Two parameters: player and text (e.g., /msg player message)
            if (minecraft != null) {
                // player_text reuses the region input screen, which receives paramType and the
                // pipe-separated label such as "Player|Message" and lays out its fields from them.
                minecraft.setScreen(new RegionCommandInputScreen(this, commandTemplate, paramType, paramName, description));
            }
        } else if ((paramType.equals("region") || paramType.equals("region_player") ||
                    paramType.equals("region_flag") || paramType.equals("region_text")) && minecraft != null) {
            // Open the region command input screen for region commands
            minecraft.setScreen(new RegionCommandInputScreen(this, commandTemplate, paramType, paramName, description));
        }
    }

    /**
     * Ends both drag modes on left release, wherever the pointer is, so a drag that leaves the
     * slider or scrollbar still stops cleanly.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            isDraggingScrollbar = false;
            isDraggingRadiusSlider = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * The scrollbar drag is checked before the slider drag. A press only starts one of them, and
     * both are cleared together on release.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (isDraggingScrollbar && button == 0) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        if (isDraggingRadiusSlider && button == 0) {
            updateRadiusFromMouse(mouseX);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    /**
     * Maps the pointer's position along the slider to a 0 to 1 ratio, clamped, then interpolates
     * between MobCapHelper.MIN_RADIUS and MAX_RADIUS, truncating toward the minimum. Example: the
     * pointer halfway along gives MIN_RADIUS plus half the span.
     */
    private void updateRadiusFromMouse(double mouseX) {
        // Calculate radius from mouse X position (min 100, max 200)
        float ratio = (float) (mouseX - sliderX) / sliderWidth;
        ratio = Math.max(0, Math.min(1, ratio));
        mobCapRadius = MobCapHelper.MIN_RADIUS + (int)(ratio * (MobCapHelper.MAX_RADIUS - MobCapHelper.MIN_RADIUS));
        cachedMobCounts = null; // Force refresh with new radius
    }

    /** The detail lines renderHelpEntries draws under the expanded Help entry; 0 when none is. */
    private int expandedHelpDetailLines() {
        String[] expanded = selectedHelpEntry >= 0 ? HELP_ENTRIES[selectedHelpEntry] : null;
        return expanded != null && expanded.length > 2 && !expanded[2].isEmpty()
                ? expanded[2].split("\\n").length : 0;
    }

    /** Help rows as renderHelpEntries counts them: each entry, plus the expanded one's detail lines. */
    private int helpRowCount() {
        return HELP_ENTRIES.length + expandedHelpDetailLines();
    }

    /**
     * Converts a pointer Y in the scroll area to a fraction of the area's height, clamps it to 0
     * to 1, and scales it by the current tab's maximum offset. Example: ChestShop with height 270,
     * 46 lines and 12 visible gives max 34; the pointer at y 126.5 (ratio 0.5) gives offset 17.
     */
    private void updateScrollFromMouse(double mouseY) {
        int scrollAreaTop = 58;
        int scrollAreaBottom = height - 75;
        int scrollbarHeight = scrollAreaBottom - scrollAreaTop;

        // The whole track height maps to the full offset range, so the pointer sits at the thumb's
        // top edge rather than its centre.
        float scrollRatio = (float) (mouseY - scrollAreaTop) / scrollbarHeight;
        scrollRatio = Math.max(0, Math.min(1, scrollRatio));

        // Determine content and line height based on current tab
        int totalItems;
        int lineHeight;
        if (currentTab == 2) {
            // ChestShop
            totalItems = CHEST_SHOP_INSTRUCTIONS.length;
            lineHeight = 11;
        } else if (currentTab == 6) {
            // Lifts
            totalItems = LIFT_INSTRUCTIONS.length;
            lineHeight = 11;
        } else {
            // Help
            totalItems = helpRowCount();
            lineHeight = 12;
        }

        int visibleItems = (scrollAreaBottom - scrollAreaTop) / lineHeight;
        // Floored at 0 so content shorter than a page pins the offset at 0 instead of going
        // negative.
        int maxScroll = Math.max(0, totalItems - visibleItems);

        helpScrollOffset = (int) (scrollRatio * maxScroll);
    }

    /**
     * Each scrollable tab moves its own offset three rows per wheel notch, clamped between 0 and
     * the last full page. Lists use commandScrollOffset; ChestShop, Lifts and Help use
     * helpScrollOffset. The Quick tab falls through to super.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int scrollAreaTop = 58;
        int scrollAreaBottom = height - 75;

        // Region tab uses command scroll
        if (currentTab == 1) {
            int lineHeight = 14;
            int visibleItems = (scrollAreaBottom - scrollAreaTop) / lineHeight;
            int totalItems = REGION_COMMANDS.length;
            // The visible row count repeats renderCommandList's calculation, so the last page ends
            // on the table's final row. Example: 19 rows with 9 visible gives a maximum of 10.
            int maxScroll = Math.max(0, totalItems - visibleItems);

            if (verticalAmount > 0) {
                // Positive vertical amounts scroll up (toward 0), negative scroll down. Example:
                // offset 8 with max 10 goes to 10 on one downward notch, not 11.
                commandScrollOffset = Math.max(0, commandScrollOffset - 3);
            } else if (verticalAmount < 0) {
                commandScrollOffset = Math.min(maxScroll, commandScrollOffset + 3);
            }
            return true;
        }

        // LWC tab uses command scroll
        if (currentTab == 3) {
            int lineHeight = 14;
            int visibleItems = (scrollAreaBottom - scrollAreaTop) / lineHeight;
            int totalItems = LWC_COMMANDS.length;
            int maxScroll = Math.max(0, totalItems - visibleItems);

            if (verticalAmount > 0) {
                commandScrollOffset = Math.max(0, commandScrollOffset - 3);
            } else if (verticalAmount < 0) {
                commandScrollOffset = Math.min(maxScroll, commandScrollOffset + 3);
            }
            return true;
        }

        // Ranks tab uses command scroll
        if (currentTab == 4) {
            int lineHeight = 14;
            int visibleItems = (scrollAreaBottom - scrollAreaTop) / lineHeight;
            int totalItems = RANK_COMMANDS.length;
            int maxScroll = Math.max(0, totalItems - visibleItems);

            if (verticalAmount > 0) {
                commandScrollOffset = Math.max(0, commandScrollOffset - 3);
            } else if (verticalAmount < 0) {
                commandScrollOffset = Math.min(maxScroll, commandScrollOffset + 3);
            }
            return true;
        }

        // Channels tab uses command scroll
        if (currentTab == 5) {
            int lineHeight = 14;
            int visibleItems = (scrollAreaBottom - scrollAreaTop) / lineHeight;
            int totalItems = CHANNEL_COMMANDS.length;
            int maxScroll = Math.max(0, totalItems - visibleItems);

            if (verticalAmount > 0) {
                commandScrollOffset = Math.max(0, commandScrollOffset - 3);
            } else if (verticalAmount < 0) {
                commandScrollOffset = Math.min(maxScroll, commandScrollOffset + 3);
            }
            return true;
        }

        if (currentTab == 2) {
            // ChestShop tab - scrollable instructions
            int lineHeight = 11;
            int visibleItems = (scrollAreaBottom - scrollAreaTop) / lineHeight;
            int totalItems = CHEST_SHOP_INSTRUCTIONS.length;
            // ChestShop uses the 11-pixel line height of renderInstructionLines, which gives a
            // different page size than the command lists.
            int maxScroll = Math.max(0, totalItems - visibleItems);

            if (verticalAmount > 0) {
                helpScrollOffset = Math.max(0, helpScrollOffset - 3);
            } else if (verticalAmount < 0) {
                helpScrollOffset = Math.min(maxScroll, helpScrollOffset + 3);
            }
            return true;
        }

        if (currentTab == 6) {
            // Lifts tab - scrollable instructions
            int lineHeight = 11;
            int visibleItems = (scrollAreaBottom - scrollAreaTop) / lineHeight;
            int totalItems = LIFT_INSTRUCTIONS.length;
            int maxScroll = Math.max(0, totalItems - visibleItems);

            if (verticalAmount > 0) {
                helpScrollOffset = Math.max(0, helpScrollOffset - 3);
            } else if (verticalAmount < 0) {
                helpScrollOffset = Math.min(maxScroll, helpScrollOffset + 3);
            }
            return true;
        }

        if (currentTab == 7) {
            // Help tab - scrollable help entries
            int lineHeight = 12;
            int visibleItems = (scrollAreaBottom - scrollAreaTop) / lineHeight;
            // The total includes the expanded entry's detail lines, so after expanding an entry
            // near the bottom its details can be scrolled into view.
            int totalItems = helpRowCount();
            int maxScroll = Math.max(0, totalItems - visibleItems);

            if (verticalAmount > 0) {
                helpScrollOffset = Math.max(0, helpScrollOffset - 3);
            } else if (verticalAmount < 0) {
                helpScrollOffset = Math.min(maxScroll, helpScrollOffset + 3);
            }
            return true;
        }

        if (currentTab == 8) {
            // Emotes tab - scrollable list
            int rowHeight = scaled(18);
            // Row height depends on the scale factor, as in renderEmotesTab, so the page size
            // changes with the GUI size.
            int visibleItems = (scrollAreaBottom - scrollAreaTop) / rowHeight;
            int totalItems = config.getSavedEmotes().size();
            int maxScroll = Math.max(0, totalItems - visibleItems);

            if (verticalAmount > 0) {
                commandScrollOffset = Math.max(0, commandScrollOffset - 3);
            } else if (verticalAmount < 0) {
                commandScrollOffset = Math.min(maxScroll, commandScrollOffset + 3);
            }
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Escape first collapses an expanded Help entry and only closes the screen on a second press.
     * Other keys scroll ChestShop, Lifts, Help and Emotes: arrows move one row and Page Up/Down
     * move one page, clamped like the wheel handler. Unhandled keys go to super.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always works to close
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // If an entry is selected, deselect it first
            if (selectedHelpEntry != -1) {
                selectedHelpEntry = -1;
                return true;
            }
            // Otherwise, close the screen
            onClose();
            return true;
        }

        // Keyboard scrolling for scrollable tabs
        // ChestShop (2), Lifts (6), Help (7) tabs
        if (currentTab == 2 || currentTab == 6 || currentTab == 7) {
            int scrollAreaTop = 58;
            int scrollAreaBottom = height - 75;
            // 11 and 12 must equal the line heights used by renderInstructionLines and
            // renderHelpEntries, or the clamps here stop at the wrong place.
            int lineHeight = (currentTab == 2 || currentTab == 6) ? 11 : 12;
            int visibleItems = (scrollAreaBottom - scrollAreaTop) / lineHeight;
            int totalItems;
            if (currentTab == 2) {
                totalItems = CHEST_SHOP_INSTRUCTIONS.length;
            } else if (currentTab == 6) {
                totalItems = LIFT_INSTRUCTIONS.length;
            } else {
                totalItems = helpRowCount();
            }
            int maxOffset = Math.max(0, totalItems - visibleItems);

            if (keyCode == GLFW.GLFW_KEY_UP) {
                helpScrollOffset = Math.max(0, helpScrollOffset - 1);
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_DOWN) {
                helpScrollOffset = Math.min(maxOffset, helpScrollOffset + 1);
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
                // A page move shifts by exactly the number of visible rows. Example: with 12
                // visible rows, Page Down from offset 5 goes to 17, capped at the maximum offset.
                helpScrollOffset = Math.max(0, helpScrollOffset - visibleItems);
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
                helpScrollOffset = Math.min(maxOffset, helpScrollOffset + visibleItems);
                return true;
            }
        }

        // Emotes tab keyboard scrolling
        if (currentTab == 8) {
            int scrollAreaTop = 58;
            int scrollAreaBottom = height - 75;
            int rowHeight = scaled(18);
            // Repeats the Emotes tab's row height and page size so key scrolling stops at the same
            // last page as the wheel.
            int visibleItems = (scrollAreaBottom - scrollAreaTop) / rowHeight;
            int totalItems = config.getSavedEmotes().size();
            int maxOffset = Math.max(0, totalItems - visibleItems);

            if (keyCode == GLFW.GLFW_KEY_UP) {
                commandScrollOffset = Math.max(0, commandScrollOffset - 1);
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_DOWN) {
                commandScrollOffset = Math.min(maxOffset, commandScrollOffset + 1);
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_PAGE_UP) {
                commandScrollOffset = Math.max(0, commandScrollOffset - visibleItems);
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
                commandScrollOffset = Math.min(maxOffset, commandScrollOffset + visibleItems);
                return true;
            }
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Because the game is not paused, the mob counts below keep changing while the menu is
        // open.
        return false; // Don't pause when screen is open
    }

    /**
     * Draws the bottom-left panel with the radius slider, a caption showing the current radius,
     * and hostile and passive counts against their caps, each coloured by how full it is. It also
     * records the panel, row and slider positions that the click handler and tooltip read.
     */
    private void renderMobCapInfo(GuiGraphics context, int mouseX, int mouseY) {
        // Cache mob counts to avoid expensive calculations every frame
        long now = System.currentTimeMillis();
        // Recounts when there is no cached result or it is older than MOB_COUNT_CACHE_MS. This
        // leaves cachedMobCounts non-null for the field reads below.
        if (cachedMobCounts == null || (now - lastMobCountTime) > MOB_COUNT_CACHE_MS) {
            cachedMobCounts = MobCapHelper.countNearbyMobs(mobCapRadius);
            lastMobCountTime = now;
        }

        int x = 8;
        // The panel is anchored at a fixed height - 75, unscaled, which is also the bottom of the
        // other tabs' scroll areas.
        int y = height - 75;
        int lineHeight = 10;
        int boxWidth = 95;
        int boxHeight = 44; // Includes the slider
        mobCapX = x - 4;
        mobCapWidth = boxWidth + 4;

        // Draw background
        context.fill(mobCapX, y - 4, x + boxWidth, y + boxHeight, 0x80000000);

        // Draw radius slider
        sliderX = x;
        sliderY = y;
        sliderWidth = boxWidth - 4;
        renderRadiusSlider(context, mouseX, mouseY, x, y, boxWidth - 4);

        y += 14; // Space for slider
        context.drawString(font, Component.literal("§7Mob Cap (" + mobCapRadius + " blks)"), x, y, 0xFFAAAAAA);
        y += lineHeight + 2;

        // Hostile mobs line
        mobCapHostileY = y;
        boolean hostileHovered = mouseX >= mobCapX && mouseX <= mobCapX + mobCapWidth &&
                                 mouseY >= mobCapHostileY - 1 && mouseY < mobCapHostileY + lineHeight;
        // The count-to-cap colour is picked first, then getColorCode turns it into a formatting
        // code so the number can be coloured inline within one string.
        int hostileColor = getCapColor(cachedMobCounts.hostile, MobCapHelper.HOSTILE_CAP);

        if (hostileHovered) {
            // Highlight when hovered
            context.fill(mobCapX, mobCapHostileY - 1, mobCapX + mobCapWidth, mobCapHostileY + lineHeight, 0x40FF5555);
        }

        // The %c slot inserts the colour code after §, and the cap follows in grey.
        String hostileText = String.format("§cHostile: §%c%d§7/%d", getColorCode(hostileColor),
                                          cachedMobCounts.hostile, MobCapHelper.HOSTILE_CAP);
        context.drawString(font, Component.literal(hostileText), x, y, 0xFFFFFFFF);
        y += lineHeight;

        // Passive mobs line
        mobCapPassiveY = y;
        boolean passiveHovered = mouseX >= mobCapX && mouseX <= mobCapX + mobCapWidth &&
                                 mouseY >= mobCapPassiveY - 1 && mouseY < mobCapPassiveY + lineHeight;
        int passiveColor = getCapColor(cachedMobCounts.passive, MobCapHelper.PASSIVE_CAP);

        if (passiveHovered) {
            // Highlight when hovered
            context.fill(mobCapX, mobCapPassiveY - 1, mobCapX + mobCapWidth, mobCapPassiveY + lineHeight, 0x4055FF55);
        }

        String passiveText = String.format("§aPassive: §%c%d§7/%d", getColorCode(passiveColor),
                                          cachedMobCounts.passive, MobCapHelper.PASSIVE_CAP);
        context.drawString(font, Component.literal(passiveText), x, y, 0xFFFFFFFF);

        // Render tooltips if hovering
        if (hostileHovered) {
            renderMobCapTooltip(context, mouseX, mouseY, true);
        } else if (passiveHovered) {
            renderMobCapTooltip(context, mouseX, mouseY, false);
        }
    }

    /**
     * Places the thumb at the radius's fraction of the MIN_RADIUS to MAX_RADIUS range, across the
     * width minus the thumb's width so the thumb stays inside the track. Example: a radius halfway
     * between them on a 91-pixel slider puts the thumb at x + (int)(85 * 0.5) = x + 42.
     */
    private void renderRadiusSlider(GuiGraphics context, int mouseX, int mouseY, int x, int y, int sliderWidth) {
        int sliderHeight = 8;
        int trackHeight = 2;
        int thumbWidth = 6;

        // Draw slider track
        int trackY = y + (sliderHeight - trackHeight) / 2;
        context.fill(x, trackY, x + sliderWidth, trackY + trackHeight, 0x60FFFFFF);

        // Draw thumb at current position
        float ratio = (float)(mobCapRadius - MobCapHelper.MIN_RADIUS) / (MobCapHelper.MAX_RADIUS - MobCapHelper.MIN_RADIUS); // Normalize 100-200 to 0-1
        int thumbX = x + (int)((sliderWidth - thumbWidth) * ratio);

        boolean sliderHovered = mouseX >= x && mouseX <= x + sliderWidth &&
                                mouseY >= y && mouseY <= y + sliderHeight;
        int thumbColor = (sliderHovered || isDraggingRadiusSlider) ? 0xFFFFFFFF : 0xFFAAAAAA;

        context.fill(thumbX, y, thumbX + thumbWidth, y + sliderHeight, thumbColor);

        // Draw min/max labels
        context.drawString(font, Component.literal("§8100"), x, y + sliderHeight + 1, 0xFF666666);
        // The right label is built from MAX_RADIUS and measured with the font, so it stays flush
        // with the slider's right end.
        String maxLabel = String.valueOf(MobCapHelper.MAX_RADIUS);
        int maxLabelWidth = font.width(maxLabel);
        context.drawString(font, Component.literal("§8" + maxLabel), x + sliderWidth - maxLabelWidth, y + sliderHeight + 1, 0xFF666666);
    }

    /**
     * Builds a list of lines for one category: a heading with the count, cap and percentage, an
     * optional live/cached split, a blank spacer, then up to 12 mob types and a count of the rest.
     * It then draws a bordered box beside the panel, flipping sides or moving up to stay on
     * screen.
     */
    private void renderMobCapTooltip(GuiGraphics context, int mouseX, int mouseY, boolean showHostile) {
        if (cachedMobCounts == null) return;

        List<String> lines = new ArrayList<>();

        if (showHostile) {
            lines.add(String.format("§c§lHostile Mobs: §f%d§7/%d §8(%.1f%%)",
                     cachedMobCounts.hostile, MobCapHelper.HOSTILE_CAP, cachedMobCounts.getHostileFraction() * 100));

            // Show cache info if we have cached mobs
            if (cachedMobCounts.hostileCached > 0) {
                lines.add(String.format("§8  Live: %d | Cached: %d",
                         cachedMobCounts.hostileLive, cachedMobCounts.hostileCached));
            }

            lines.add("");

            if (cachedMobCounts.hostileBreakdown.isEmpty()) {
                lines.add("§8No hostile mobs nearby");
            } else {
                // Show up to 12 mob types
                int maxToShow = Math.min(12, cachedMobCounts.hostileBreakdown.size());
                for (int i = 0; i < maxToShow; i++) {
                    MobCapHelper.MobTypeCount mob = cachedMobCounts.hostileBreakdown.get(i);
                    lines.add(String.format("§7• §f%s§7: §c%d", mob.name, mob.count));
                }

                int remaining = cachedMobCounts.hostileBreakdown.size() - maxToShow;
                if (remaining > 0) {
                    lines.add(String.format("§8... and %d more type%s", remaining, remaining > 1 ? "s" : ""));
                }
            }
        } else {
            lines.add(String.format("§a§lPassive Mobs: §f%d§7/%d §8(%.1f%%)",
                     cachedMobCounts.passive, MobCapHelper.PASSIVE_CAP, cachedMobCounts.getPassiveFraction() * 100));

            // Show cache info if we have cached mobs
            if (cachedMobCounts.passiveCached > 0) {
                lines.add(String.format("§8  Live: %d | Cached: %d",
                         cachedMobCounts.passiveLive, cachedMobCounts.passiveCached));
            }

            lines.add("");

            if (cachedMobCounts.passiveBreakdown.isEmpty()) {
                lines.add("§8No passive mobs nearby");
            } else {
                // Show up to 12 mob types
                int maxToShow = Math.min(12, cachedMobCounts.passiveBreakdown.size());
                for (int i = 0; i < maxToShow; i++) {
                    MobCapHelper.MobTypeCount mob = cachedMobCounts.passiveBreakdown.get(i);
                    lines.add(String.format("§7• §f%s§7: §a%d", mob.name, mob.count));
                }

                int remaining = cachedMobCounts.passiveBreakdown.size() - maxToShow;
                if (remaining > 0) {
                    lines.add(String.format("§8... and %d more type%s", remaining, remaining > 1 ? "s" : ""));
                }
            }
        }

        // Calculate tooltip size
        int tooltipWidth = 0;
        for (String line : lines) {
            // The regex "§." removes each two-character formatting code so the width reflects only
            // visible text. The widest line sets the box width, plus 16 pixels of padding.
            int lineWidth = font.width(line.replaceAll("§.", "")); // Strip color codes for width
            if (lineWidth > tooltipWidth) tooltipWidth = lineWidth;
        }
        tooltipWidth += 16;
        // Each line takes 10 pixels, including blank spacers, with 8 pixels of padding.
        int tooltipHeight = lines.size() * 10 + 8;

        // Position tooltip to the right of the hover area with padding
        int tooltipX = mobCapX + mobCapWidth + 5;
        int tooltipY = showHostile ? mobCapHostileY - 4 : mobCapPassiveY - 4;

        // Keep tooltip on screen
        if (tooltipX + tooltipWidth > width - 5) {
            tooltipX = mobCapX - tooltipWidth - 5;
        }
        // If the box would pass 30 pixels above the bottom, it moves up so its bottom sits there.
        if (tooltipY + tooltipHeight > height - 30) {
            tooltipY = height - 30 - tooltipHeight;
        }

        // Draw tooltip background
        context.fill(tooltipX - 4, tooltipY - 4, tooltipX + tooltipWidth + 4, tooltipY + tooltipHeight + 4, 0xF0100010);
        context.fill(tooltipX - 3, tooltipY - 3, tooltipX + tooltipWidth + 3, tooltipY + tooltipHeight + 3, 0xF0250050);
        context.fill(tooltipX - 2, tooltipY - 2, tooltipX + tooltipWidth + 2, tooltipY + tooltipHeight + 2, 0xF0100010);

        // Draw tooltip text
        int textY = tooltipY;
        for (String line : lines) {
            // Blank lines draw nothing but still advance 10 pixels, giving the gap after the
            // heading.
            if (!line.isEmpty()) {
                context.drawString(font, Component.literal(line), tooltipX, textY, 0xFFFFFFFF);
            }
            textY += 10;
        }
    }

    /**
     * Picks one of four colours by the count-to-cap ratio: at or above 1.0, at or above 0.8, at or
     * above 0.5, or below. Example: 40 of a 50 cap is exactly 0.8, so it gets the second band's
     * colour.
     */
    private int getCapColor(int count, int cap) {
        float ratio = (float) count / cap;
        if (ratio >= 1.0f) return 0xFFFF5555; // Red - at cap
        if (ratio >= 0.8f) return 0xFFFFAA00; // Orange - getting close
        if (ratio >= 0.5f) return 0xFFFFFF55; // Yellow - moderate
        return 0xFF55FF55; // Green - low
    }

    /**
     * Matches only the exact values getCapColor returns and maps each to a formatting code letter.
     * Any other value falls back to 'a', so new colours added to getCapColor also need a case
     * here.
     */
    private char getColorCode(int color) {
        // Convert ARGB color to Minecraft color code
        if (color == 0xFFFF5555) return 'c'; // Red
        if (color == 0xFFFFAA00) return '6'; // Gold
        if (color == 0xFFFFFF55) return 'e'; // Yellow
        return 'a'; // Green
    }
}
