/*
 * Clicks through the Quick screen's tabs. List rows run a command or open a form, text tabs scroll
 * by wheel or scrollbar, Help entries expand in place, and Emotes lists recent /me commands newest
 * first with a remove button. Clicks outside drawn rows must send nothing.
 */
package com.selnora.companion.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.example.HostSession;

import org.junit.jupiter.api.Test;

/** The list tabs (rows 14 px apart from y 58), the text tabs and the Emotes tab. */
class QuickActionTabsTest {
    @Test
    void tabsRunRowsOpenFormsScrollAndSendEmotes() throws Exception {
        HostSession session = new HostSession("fabric");
        // With rows 14 px apart from y 58, y 79 falls in row (79 - 58) / 14 = 1, the second row.
        assertTrue(session.run("key quick_action", "click Region", "click 100 79").contains("> /rg i"));
        assertTrue(session.run("key quick_action", "click LWC", "click 100 79").contains("> /cprivate"));
        assertTrue(session.run("key quick_action", "click Ranks", "click 100 79").contains("> /prefix"));
        // y 191 gives row (191 - 58) / 14 = 9, the tenth.
        assertTrue(session.run("key quick_action", "click Channels", "click 100 191").contains("> /ch list"));
        // Below the 16th whole row no command is drawn, so none runs.
        assertFalse(session.run("key quick_action", "click Channels", "click 100 283", "press 256").contains("> /"));
        // y 93 is row 2, which opens a form instead of running at once.
        String form = session.run("key quick_action", "click Channels", "click 100 93", "screen");
        assertTrue(form.contains("[screen] CommandInputScreen: Enter Message"), form);
        assertTrue(form.contains("Command: §f/y <Message>"), form);

        // Scrolling one notch moves the tab's title out of view while the Requirements heading
        // stays.
        String shop = session.run("press 256", "click ChestShop", "scroll 300 150 -1", "screen");
        assertTrue(shop.contains("[text] §a§lRequirements:"), shop);
        assertFalse(shop.contains("Shopkeeper Chest Shops"), shop);
        // Dragging the scrollbar at x 628 to its bottom shows the end of the Lifts text.
        String lifts = session.run("click Lifts", "drag 628 60 628 285", "screen");
        assertTrue(lifts.contains("for other access control methods"), lifts);
        // Clicking at y 76 expands the /hub entry's details.
        String help = session.run("click Help", "click 40 76", "screen");
        assertTrue(help.contains("Teleport to Hub - the main navigation area."), help);
        // The /spawn row is drawn below /hub's four detail lines and a 4 px gap.
        String below = session.run("click 40 138", "screen");
        assertTrue(below.contains("Teleport to current world's spawn location."), below);
        // The first Esc collapses the details, and the next one closes the screen.
        String collapsed = session.run("press 256", "screen");
        assertFalse(collapsed.contains("spawn location"), collapsed);
        session.run("press 256");

        session.run("say /me waves", "say /me dances");
        String emotes = session.run("key quick_action", "click Emotes", "screen");
        // The later /me dances is listed above /me waves.
        assertTrue(emotes.indexOf("§7/me dances") < emotes.indexOf("§7/me waves"), emotes);
        assertTrue(session.run("click 100 65").contains("> /me dances"));
        // Clicking at x 612 on the first row removes that emote.
        String removed = session.run("key quick_action", "click Emotes", "click 612 65", "screen");
        assertFalse(removed.contains("/me dances"), removed);
        assertTrue(removed.contains("§7/me waves"), removed);
        // With 13 emotes, the 12 rows of 18 px leave a strip where no emote is drawn or sent.
        session.run("press 256");
        // The one emote left plus these twelve make 13, one more than the 12 rows hold.
        for (int i = 0; i < 12; i++) {
            session.run("say /me e" + i);
        }
        assertFalse(session.run("key quick_action", "click Emotes", "click 100 280").contains("> /me"));
    }
}
