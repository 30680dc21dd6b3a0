package com.selnora.companion.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.example.HostSession;

import org.junit.jupiter.api.Test;

/** The two- and three-field forms, opened from the Region tab and the Money Pay button. */
class RegionCommandInputScreenTest {
    @Test
    void regionFormsBuildTheirCommands() throws Exception {
        HostSession session = new HostSession("fabric");
        session.run("tab Steve", "system (FAWE) --- Regions for Alex ---", "system 1. + home [Info]",
                "system 2. - shared [Info]");

        // Member row: the dropdown lists only owned regions; Tab applies, then moves on.
        String drop = session.run("key quick_action", "click Region", "click 100 121", "click ▼", "screen");
        assertTrue(drop.contains("[text] Enter Parameters") && drop.contains("[text] §eRegion:"), drop);
        assertTrue(drop.contains("[text] home\n") && !drop.contains("[text] shared"), drop);
        String member = session.run("click Region", "type ho", "press 258", "press 258", "type St", "press 258",
                "press 257");
        assertTrue(member.contains("> /rg addmember home Steve"), member);

        // Flag row: the flag list sits above the field (rows 14 px from y 61); value optional.
        String[] flagForm = {"key quick_action", "click Region", "click 100 163", "type home", "press 258",
                "click 435 185", "click 320 124"};
        session.run(flagForm);
        assertTrue(session.run("screen").contains("value=\"build\""));
        assertTrue(session.run("click Run").contains("> /rg flag home build\n"));
        session.run(flagForm);
        String help = session.run("click 435 215", "click 300 196", "click ?", "scroll 320 180 -1", "screen");
        assertTrue(help.contains("§a§lRegion Flags Help") && help.contains("§binteract"), help);
        assertTrue(!help.contains("Information Flags"), help);
        assertTrue(help.contains("Command: §f/rg flag home build deny"), help);
        assertTrue(session.run("click ?", "click Run").contains("> /rg flag home build deny"));
        // Down to the ninth matching flag scrolls the 8-row list so the highlighted one is drawn.
        session.run("key quick_action", "click Region", "click 100 163", "type home", "press 258", "press 258",
                "type e");
        String ninth = session.run("press 264", "press 264", "press 264", "press 264", "press 264", "press 264",
                "press 264", "press 264", "press 264", "screen");
        assertTrue(ninth.contains("[text] use §7-") && !ninth.contains("[text] greeting"), ninth);
        // Tab writes no value left listed by a click on the Region field into the flag field.
        String kept = session.run("press 256", "press 259", "type build", "click 435 215", "click 300 155",
                "press 258", "press 258", "screen", "press 256", "press 256");
        assertTrue(kept.contains("EditBox \"Flag\" value=\"build\""), kept);

        // Money Pay: the preview names the first field by its label; Cancel returns to the parent.
        String pay = session.run("key quick_action", "click Quick", "click Money Pay", "screen");
        assertTrue(pay.contains("Command: §f/money pay <Player> <Amount>"), pay);
        assertTrue(session.run("click Cancel", "screen").contains("[screen] QuickActionScreen"));
        assertTrue(session.run("click Money Pay", "type Steve", "press 258", "press 258", "type 50", "press 257")
                .contains("> /money pay Steve 50"));
    }
}
