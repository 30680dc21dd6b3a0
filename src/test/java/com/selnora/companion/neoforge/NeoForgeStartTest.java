/*
 * Drives one NeoForge example host session through chat hiding, an ignore list, key bindings, the
 * config screen, a selection frame, disconnect and quit, checking the text each step prints.
 * Settings are changed directly on CommonClass's shared config between runs, so a flag that is
 * switched on is switched back off before later steps depend on it. The last checks read the saved
 * selnora-companion.json, so they also cover when the config is written.
 */
package com.selnora.companion.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.CommonClass;
import com.selnora.companion.example.HostSession;
import com.selnora.companion.platform.Services;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The NeoForge start on real event buses as the example host joins it: one session, its jobs in order. */
class NeoForgeStartTest {
    @Test
    void neoForgeStartRunsTheModsJobs() throws Exception {
        HostSession session = new HostSession("neoforge");
        // Checks that building the session picked the NeoForge platform service before any
        // behaviour is exercised.
        assertEquals("NeoForge", Services.PLATFORM.getPlatformName());

        assertTrue(session.run("system [Selnora] shown").contains("[chat] [Selnora] shown"));
        CommonClass.getConfig().setHideSelnoraMessages(true);
        // With hiding on, a [Selnora] system message leaves nothing in the output; the next run
        // shows that turning it off brings display back.
        assertFalse(session.run("system [Selnora] hidden").contains("hidden"));
        CommonClass.getConfig().setHideSelnoraMessages(false);
        assertTrue(session.run("system [Selnora] again").contains("[chat] [Selnora] again"));

        // Steve gets a tab entry before the ignore command names him; afterwards his chat is
        // dropped while Bob's still appears.
        session.run("tab Steve", "say /companion ignore Steve");
        assertFalse(session.run("chat Steve <Steve> hello").contains("hello"));
        assertTrue(session.run("chat Bob <Bob> hi").contains("[chat] <Bob> hi"));

        // One key press both reports the new state on the action bar and sends /rg i, which shows
        // in the output as a line starting with "> ".
        String toggle = session.run("key toggle_regions");
        assertTrue(toggle.contains("[actionbar] §a[CVC] Region visualization: ON"), toggle);
        assertTrue(toggle.contains("> /rg i"), toggle);

        assertTrue(session.run("key open_config", "screen").contains("[screen] ConfigScreen"));
        session.run("press 256");

        // Two position messages set a selection from (1, -61, 1) to (3, -61, 4), so the HUD size
        // is 3-1+1 by -61-(-61)+1 by 4-1+1, which is 3x1x4, shown while the hoe is held.
        String frame = session.run("system First position set to (1, -61, 1).",
                "system Second position set to (3, -61, 4).", "hold wooden_hoe", "frame");
        assertTrue(frame.contains("selnora_companion_lines_depth_tested=72"), frame);
        assertTrue(frame.contains("[hud] §dSelection§7: §f3x1x4"), frame);

        // Disconnecting writes the config, so the earlier region toggle appears in the file as
        // regionsVisible true.
        session.run("disconnect");
        assertTrue(Files.readString(session.config("selnora-companion.json")).contains("\"regionsVisible\": true"));
        session.run("connect", "tick");
        // The spawn command changes while connected and must be in the file after quit, so
        // quitting also saves the config.
        CommonClass.getConfig().setSpawnCommand("warp spawn");
        session.run("quit");
        assertTrue(Files.readString(session.config("selnora-companion.json")).contains("warp spawn"));
    }
}
