/*
 * Works the config screen through its tabs and checks the file saved about a second later. It
 * covers a toggle, host validation with add and remove, two sliders including a percentage read
 * back, and the blocked-name list with tab completion from the tab list.
 */
package com.selnora.companion.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.example.HostSession;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The config screen from its key: toggles, sliders, the host and name lists, and the saved file. */
class ConfigScreenTest {
    @Test
    void settingsChangeTheConfigAndItsFile() throws Exception {
        HostSession session = new HostSession("fabric");
        // Steve on the tab list lets "St" complete to Steve further down.
        session.run("tab Steve");
        String general = session.run("key open_config", "click Debug Mode", "screen");
        assertTrue(general.contains("[text] Selnora Companion Settings"), general);
        assertTrue(general.contains("Debug Mode: §aON"), general);

        String hosts = session.run("click Trusted host", "type *.bad", "click Add", "screen");
        assertTrue(hosts.contains("§cInvalid host."), hosts);
        // Five backspaces clear the rejected "*.bad" before the valid host is typed.
        String added = session.run("click Trusted host", "press 259", "press 259", "press 259", "press 259",
                "press 259", "type mc.example.net", "click Add", "screen");
        assertTrue(added.contains("StringWidget \"mc.example.net\""), added);
        // With the only added host removed, the list shows its empty text.
        assertTrue(session.run("click Remove", "screen").contains("No additional trusted servers."));

        // Dragging to the slider's right end gives the 1024-block maximum.
        String slider = session.run("click Regions", "drag 175 155 466 155", "click Fill Region Faces", "screen");
        assertTrue(slider.contains("Render Distance: 1024 blocks"), slider);
        assertTrue(slider.contains("Fill Region Faces: §aON"), slider);
        // A percentage reopens as stored: 0.53 is not read back as 52%.
        String opacity = session.run("click Selection", "drag 175 231 314 231", "click Done", "key open_config",
                "click Selection", "screen");
        // The stored 0.53 must come back as 53% rather than be rounded down to 52%.
        assertTrue(opacity.contains("Highlight Opacity: 53%"), opacity);

        String names = session.run("click Chat", "click Player name", "type x!", "click Add", "screen");
        assertTrue(names.contains("§cInvalid name"), names);
        // Two backspaces clear "x!", then Tab completes "St" to Steve, which is stored
        // lower-cased.
        String blocked = session.run("click Player name", "press 259", "press 259", "type St", "press 258",
                "click Add", "screen");
        assertTrue(blocked.contains("StringWidget \"steve\""), blocked);
        // The saved file checked below holds bob_1 but not steve, so this Remove takes out steve.
        session.run("click Player name", "type Bob_1", "click Add", "click Remove", "click Done");
        assertTrue(session.run("screen").contains("[screen] none"));

        // Saves are written one second after the last change.
        Thread.sleep(1600);
        String json = Files.readString(session.config("selnora-companion.json"));
        for (String saved : new String[] {"\"debugMode\": true", "\"regionRenderDistance\": 1024",
                "\"regionFillFaces\": true", "\"additionalTrustedServers\": []", "\"bob_1\""}) {
            assertTrue(json.contains(saved), saved + " in " + json);
        }
        assertTrue(!json.contains("\"steve\""), json);
    }
}
