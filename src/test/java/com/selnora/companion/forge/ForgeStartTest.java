package com.selnora.companion.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.CommonClass;
import com.selnora.companion.example.HostSession;
import com.selnora.companion.platform.Services;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The Forge start as the example host joins it: one session, its jobs in order. */
class ForgeStartTest {
    @Test
    void forgeStartRunsTheModsJobs() throws Exception {
        HostSession session = new HostSession("forge");
        assertEquals("Forge", Services.PLATFORM.getPlatformName());
        assertTrue(Files.exists(session.config("selnora-companion.json")));

        CommonClass.getConfig().setHideSelnoraMessages(true);
        // The chat listeners attach on the first tick with a player.
        assertTrue(session.run("system [Selnora] before").contains("[chat] [Selnora] before"));
        session.run("tick");
        assertFalse(session.run("system [Selnora] after").contains("[Selnora] after"));
        assertTrue(session.run("actionbar [Selnora] bar").contains("[actionbar] [Selnora] bar"));

        assertTrue(session.run("key quick_action", "screen").contains("[screen] QuickActionScreen"));
        session.run("press 256");
        assertTrue(session.run("key hub").contains("> /hub"));

        String frame = session.run("system First position set to (1, -61, 1).",
                "system Second position set to (3, -61, 4).", "frame");
        assertTrue(frame.contains("selnora_companion_lines_depth_tested=72"), frame);

        // A typed /companion command is cancelled and handled; other commands reach the server.
        String typed = session.run("say /companion ignore Steve", "say /rg i");
        assertTrue(typed.contains("Ignoring Steve"), typed);
        assertFalse(typed.contains("> /companion"), typed);
        assertTrue(typed.contains("> /rg i"), typed);
        // Disguised chat comes as the plain event with no sender; the line names it.
        String disguised = session.run("disguised Steve Steve(G): hi", "disguised Server [Server] hello");
        assertEquals("[chat] [Server] hello\n", disguised);

        // Logging out flushes the pending config save at once.
        session.run("disconnect");
        assertTrue(Files.readString(session.config("selnora-companion.json")).contains("\"steve\""));
        session.run("connect", "tick");
        CommonClass.getConfig().setSpawnCommand("warp spawn");
        session.run("quit");
        assertTrue(Files.readString(session.config("selnora-companion.json")).contains("warp spawn"));
    }
}
