/*
 * Runs one example-host session started for Fabric through scripted host commands. The tests are
 * ordered because each depends on state left by the ones before it. Each s.run call returns
 * everything the host printed, so assertEquals on its output also proves that nothing else
 * appeared. Commands sent show as "> /..." and shown chat lines carry their prefixes. Later tests
 * check the saved config, region, rank-state and learned-command files, and the last one reads
 * them back through fresh objects.
 */
package com.selnora.companion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.command.ServerCommandRegistry;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.data.RegionManager;
import com.selnora.companion.example.HostSession;
import com.selnora.companion.feature.rank.QuickRank;
import com.selnora.companion.feature.rank.QuickRankStateManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The issue #3 jobs through the Fabric start, in one session (steps build on each other). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FabricStartTest {
    static HostSession s;
    static String startLog;

    @BeforeAll
    static void start() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard error is captured only while the session starts, so the first test can check
        // the startup log.
        System.setErr(new PrintStream(log, true));
        try {
            s = new HostSession("fabric");
        } finally {
            // The real stream is restored even if startup throws.
            System.setErr(err);
        }
        startLog = log.toString();
    }

    static CVCConfig config() {
        return CommonClass.getConfig();
    }

    static String file(String name) throws Exception {
        return Files.readString(s.config(name));
    }

    /** Waits (up to 3 s) for a deferred save to put text into a file. */
    static String awaitFile(String name, String text) throws Exception {
        // Sixty polls of 50 ms each make up the 3 s. If the text never appears, the current
        // contents are returned anyway and the caller's assertion fails.
        for (int i = 0; i < 60 && !(Files.exists(s.config(name)) && file(name).contains(text)); i++) {
            Thread.sleep(50);
        }
        return file(name);
    }

    @Test @Order(1)
    void startupLogsFabricAndWritesConfig() throws Exception {
        assertTrue(startLog.contains("on Fabric in production environment"), startLog);
        assertTrue(Files.exists(s.config("selnora-companion.json")));
    }

    @Test @Order(2)
    void loginFetchOncePerSelnoraConnectionAndPaging() throws Exception {
        // Enabling this rank is what makes the first tick send the /smelt probe.
        config().setRankSmeltEnabled(true);
        String first = s.run("tick");
        assertTrue(first.contains("> /rg list\n") && first.contains("> /rg i\n"), first);
        assertTrue(first.contains("> /smelt\n"), "rank probe after connect: " + first);
        // The rank status reply is consumed and printed nowhere.
        assertEquals("", s.run("system Rank Statuses:", "system - InstaSmelter: Disabled"));
        // A second tick in the same connection does not fetch the list again.
        assertFalse(s.run("tick").contains("/rg list"));
        String list = s.run("system (FAWE) ------ Regions for **Alex** ------", "system 1. + home_base [Info]",
                "system --- <<< Page 1 of 3 >>> ---", "tick");
        // A page "1 of 3" footer makes the next tick request page 2, and nothing else is sent.
        assertEquals("> /rg list 2\n", list);
        // A connection to another host fetches nothing, while reconnecting to the default host
        // fetches the list again.
        assertFalse(s.run("disconnect", "connect other.example", "tick 2").contains("/rg list"));
        assertTrue(s.run("disconnect", "connect", "tick").contains("> /rg list\n"));
    }

    @Test @Order(3)
    void regionInfoReplyIsHiddenAndSaved() throws Exception {
        String out = s.run("system (FAWE) ------ Region Info ------",
                "system Region: spawn_area (type=cuboid, priority=0)", "system Flags: none",
                "system Owners: Alex", "system Members: Bob [Add]", "system Bounds: (-5, -64, -5) -> (5, -50, 5)");
        // The whole info reply is hidden from chat.
        assertEquals("", out);
        String saved = awaitFile("cvc_regions.json", "spawn_area");
        // The region is saved under its dimension, along with its member list.
        assertTrue(saved.contains("\"minecraft:overworld\"") && saved.contains("\"Bob\""), saved);
    }

    @Test @Order(4)
    void toggleKeyPollsAtOnceAndMultiReplyQueuesIds() throws Exception {
        // Turning the overlay on requests info at once and shows the state on the action bar.
        assertEquals("> /rg i\n[actionbar] §a[CVC] Region visualization: ON\n", s.run("key toggle_regions"));
        assertEquals("", s.run("system (FAWE) You are standing in several regions, pick one",
                "system (FAWE) Current regions: plot_a, plot_b"));
        // The reply listing several regions queues their ids, and the ticks send the first queued
        // id.
        assertEquals("> /rg i plot_a\n", s.run("tick 2"));
        s.run("system You're not standing in any regions.");
        Thread.sleep(650);
        // After the "not in any region" reply and the 650 ms pause, the next queued id goes out.
        assertEquals("> /rg i plot_b\n", s.run("tick 2"));
        assertEquals("[actionbar] §c[CVC] Region visualization: OFF\n", s.run("key toggle_regions"));
    }

    @Test @Order(5)
    void walkingPollsAndPermissionRefusalPausesIt() throws Exception {
        // After a permission refusal, moving 40 blocks sends no request, and 5.1 s later a tick
        // still sends none.
        assertEquals("", s.run("system You don't have permission.", "tick", "move 40.5 -60 0.5"));
        Thread.sleep(5100);
        assertEquals("", s.run("tick"));
        // Changing dimension brings the polling back.
        assertEquals("> /rg i\n", s.run("dimension the_nether", "tick"));
        // The player is put back for the tests that follow.
        s.run("dimension overworld", "move 0.5 -60 0.5");
    }

    @Test @Order(6)
    void chatFiltering() throws Exception {
        config().setHideSelnoraMessages(true);
        config().setHideHolidayMessages(true);
        // Both hidden kinds are dropped, while the action bar line and a line that does not start
        // with the prefix are still shown.
        assertEquals("[actionbar] [Selnora] bar\n[chat] [Shop] [Selnora] deal\n", s.run("system [Selnora] Welcome!",
                "system Festival Island opens!", "actionbar [Selnora] bar", "system [Shop] [Selnora] deal"));
        config().setHideSelnoraMessages(false);
        config().setHideHolidayMessages(false);
        // With both hide settings off, the same kinds of lines pass through.
        assertEquals("[chat] [Selnora] Hi\n[chat] Festival Island\n", s.run("system [Selnora] Hi", "system Festival Island"));
        s.run("say /companion ignore Steve");
        // Once a player is ignored, both their player chat and a system line starting with their
        // name are dropped.
        assertEquals("[chat] Bob(G): hi\n", s.run("chat Steve Steve(G): hi", "system Steve(G): yo", "chat Bob Bob(G): hi"));
    }

    @Test @Order(7)
    void rankStatusAndRefusalRecorded() throws Exception {
        s.run("system Rank Statuses:", "system - InstaSmelter: Enabled", "system - Night Stalker: Disabled");
        String states = file("selnora-companion-rank-states.json");
        // Rank states are saved under the rank ids.
        assertTrue(states.contains("\"smelt\": \"ENABLED\"") && states.contains("\"ns\": \"DISABLED\""), states);
        s.run("system Unknown or incomplete command, see below for error", "system smelt on<--[HERE]");
        assertEquals(QuickRankStateManager.RankState.UNSUPPORTED, CommonClass.getQuickRankStateManager().getState(QuickRank.SMELT));
        // An unknown-command reply to the probe marks the rank unsupported and removes it from the
        // file.
        assertFalse(file("selnora-companion-rank-states.json").contains("smelt"));
        // A singleplayer world gets no region fetch and no probe; a reconnect starts a new session.
        assertEquals("", s.run("disconnect", "connect singleplayer", "tick 3"));
        assertTrue(s.run("disconnect", "connect", "tick").contains("> /smelt\n"));
    }

    @Test @Order(9)
    void levelLinesAreLearned() throws Exception {
        s.run("system Sharpness - 3 levels", "system Fire Aspect - Cannot be leveled further",
                "system You have leveled up the Mending enchantment.", "system Done.", "tick");
        String learned = file("selnora-learned-commands.json");
        // Names are stored in lower case, both from level lists and from the level-up line.
        assertTrue(learned.contains("\"fire aspect\"") && learned.contains("\"sharpness\"") && learned.contains("\"mending\""), learned);
    }

    @Test @Order(10)
    void quickCommandKeys() throws Exception {
        config().setSpawnCommand("warp town");
        assertEquals("> /hub\n> /warp town\n> /home\n", s.run("key hub", "key spawn", "key home"));
        // Without a connection, a quick-command key prints an error instead of sending anything.
        Minecraft.getInstance().setConnection(null, null);
        assertEquals("[chat] §c[CVC] Not connected to a server!\n", s.run("key home"));
        // Reconnecting is needed for the tests that follow.
        s.run("connect");
    }

    @Test @Order(11)
    void screenKeysOpenScreens() throws Exception {
        for (String[] key : new String[][] {{"quick_action", "QuickActionScreen"}, {"open_config", "ConfigScreen"},
                {"shop_generator", "ShopSignGeneratorScreen"}}) {
            // The screen is cleared first so the printed screen is the one this key opened.
            Minecraft.getInstance().setScreen(null);
            assertTrue(s.run("key " + key[0], "screen").contains("[screen] " + key[1] + ":"), key[0]);
        }
        Minecraft.getInstance().setScreen(null);
    }

    @Test @Order(12)
    void frameDrawsOverlaysAndHud() throws Exception {
        config().setSelectionBlockHighlight(true);
        // The blocks run from 1 to 4 on x, -61 to -58 on y and -3 to 2 on z, which gives the 4x4x6
        // asserted below.
        s.run("system First position set to (1, -61, -3).", "system Second position set to (4, -58, 2) (120).");
        String out = s.run("key toggle_regions", "hold wooden_hoe", "frame");
        assertTrue(out.contains("selnora_companion_quads_depth_tested=") && out.contains("selnora_companion_lines_"), out);
        assertTrue(out.contains("[world] spawn_area\n") && out.contains("[hud] §dSelection§7: §f4x4x6\n"), out);
        // Without the hoe in hand, the selection HUD line is not drawn.
        assertFalse(s.run("hold air", "frame").contains("[hud]"));
    }

    @Test @Order(13)
    void disconnectFlushesAndResets() throws Exception {
        config().setHideHolidayMessages(true);
        s.run("system (FAWE) ------ Regions for Alex ------", "system --- <<< Page 1 of 3 >>> ---", "disconnect");
        // Disconnecting writes the pending config change.
        assertTrue(file("selnora-companion.json").contains("\"hideHolidayMessages\": true"));
        String out = s.run("connect", "tick");
        // The page state left before the disconnect is dropped, so paging starts again from page
        // 1.
        assertTrue(out.contains("> /rg list\n") && !out.contains("rg list 2"), out);
    }

    @Test @Order(14)
    void quitFlushesAndStopsSaveThreads() throws Exception {
        config().setHideSelnoraMessages(true);
        s.run("quit");
        // Quitting flushes the config to disk before the process would end.
        assertTrue(file("selnora-companion.json").contains("\"hideSelnoraMessages\": true"));
        // A pool's last worker ends just after the pool reports termination.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("CVC-ConfigSave") || t.getName().equals("CVC-RegionSave")) {
                // Each save thread gets up to 1 s to finish after its pool has stopped.
                t.join(1000);
                assertFalse(t.isAlive(), t.getName());
            }
        }
    }

    @Test @Order(15)
    void secondStartReadsWhatFirstSaved() {
        // These values were written by earlier steps and are read back from disk through new
        // objects.
        assertTrue(CVCConfig.load().isPlayerBlocked("Steve"));
        assertTrue(new RegionManager().getRegion("spawn_area", "minecraft:overworld").isPresent());
        ServerCommandRegistry registry = new ServerCommandRegistry();
        registry.loadLearned();
        assertTrue(registry.getSuggestedArgs("level").contains("mending"));
        assertEquals(QuickRankStateManager.RankState.DISABLED, new QuickRankStateManager().getState(QuickRank.NS));
    }
}
