package com.selnora.companion.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.example.HostSession;

import org.junit.jupiter.api.Test;

/** The one-field form, opened from the LWC row "/cmodify <player>". */
class CommandInputScreenTest {
    private static final String[] OPEN = {"key quick_action", "click LWC", "click 100 163"};

    @Test
    void playerFormSuggestsAppliesAndRuns() throws Exception {
        // "Al" is no valid user name, so until others join the tab list no names are known and
        // the suggestion list is empty; clearing the field then must not fail, in either form.
        System.setProperty("selnora.player", "Al");
        HostSession session = new HostSession("fabric");
        session.run(OPEN);
        session.run("type zz", "press 259", "press 259", "press 256", "click Quick", "click Money Pay");
        session.run("type zz", "press 259", "press 259", "press 256", "press 256");

        session.run("tab Steve", "tab Stella", "tab Bob");
        session.run(OPEN);
        String typed = session.run("type St", "screen");
        assertTrue(typed.contains("[text] Stella\n[text] Steve\n"), typed);
        assertTrue(session.run("press 258", "screen").contains("value=\"Stella\""));
        String run = session.run("click Run", "screen");
        assertTrue(run.contains("> /cmodify Stella\n[screen] none"), run);

        // Down then Enter applies the second match; the next Enter runs it.
        session.run(OPEN);
        String enter = session.run("type St", "press 264", "press 264", "press 257", "press 257");
        assertTrue(enter.contains("> /cmodify Steve"), enter);

        // Run with a blank field sends nothing and keeps the form; Esc returns to the tab.
        session.run(OPEN);
        String blank = session.run("click Run", "screen");
        assertFalse(blank.contains("> /"), blank);
        assertTrue(blank.contains("[screen] CommandInputScreen"), blank);
        assertTrue(session.run("press 256", "screen").contains("[text] §aLWC"));
    }
}
