/*
 * Sets up the Quick tab through the config screen, then checks that its buttons send commands and
 * close the screen. It also checks that a rank toggle follows the last state seen in chat and that
 * the mob-cap counts follow the radius slider.
 */
package com.selnora.companion.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.example.HostSession;

import org.junit.jupiter.api.Test;

/** The Quick tab: commands, history, rank toggles and the mob-cap readout. */
class QuickActionScreenTest {
    @Test
    void quickTabSendsCommandsAndCountsMobs() throws Exception {
        HostSession session = new HostSession("fabric");
        // Enables the /home2 button and the Insta-Smelter toggle on the Ranks tab.
        session.run("key open_config", "click Quick: show /home2", "click Ranks", "click Insta-Smelter", "click Done");

        String spawn = session.run("key quick_action", "click Spawn", "screen");
        assertTrue(spawn.contains("> /spawn\n[screen] none"), spawn);
        assertTrue(session.run("key quick_action", "click Home 2").contains("> /home 2"));
        // The /spawn just sent is offered again as a history entry.
        assertTrue(session.run("key quick_action", "click /spawn").contains("> /spawn"));

        session.run("system - Insta-Smelter: Enabled");
        String rank = session.run("key quick_action", "screen", "click Smelt");
        // After "Enabled" is seen, the button is green and clicking it turns the feature off.
        assertTrue(rank.contains("[text] §aSmelt") && rank.contains("> /smelt off"), rank);
        session.run("system - Insta-Smelter: Disabled");
        assertTrue(session.run("key quick_action", "click Smelt").contains("> /smelt on"));

        // The player stands at y -60; the far zombie is counted only once the radius reaches it.
        session.run("mob zombie 10 -60 10", "mob zombie 150 -60 0", "mob cow 5 -60 5", "key quick_action");
        String near = session.run("screen");
        assertTrue(near.contains("Hostile: §a1§7/166") && near.contains("Passive: §a1§7/200"), near);
        String far = session.run("drag 10 288 100 288", "screen");
        // Dragging the radius to 200 blocks takes in the far zombie, so hostile goes from 1 to 2
        // of 166.
        assertTrue(far.contains("Mob Cap (200 blks)") && far.contains("Hostile: §a2§7/166"), far);
    }
}
