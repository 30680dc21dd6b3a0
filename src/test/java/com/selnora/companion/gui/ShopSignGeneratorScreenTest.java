/*
 * Opens the shop sign generator and checks its errors in order: quantity, then item name, then
 * price. It then reads the four sign lines from the clipboard output, with the Buy Only and Sell
 * Only boxes each zeroing and locking the other price, and checks that /iteminfo sends the command
 * and closes the screen.
 */
package com.selnora.companion.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.example.HostSession;

import org.junit.jupiter.api.Test;

/** The shop sign generator from its key: errors for missing fields, the sign text, price locks. */
class ShopSignGeneratorScreenTest {
    @Test
    void fieldsGiveTheSignText() throws Exception {
        HostSession session = new HostSession("fabric");
        assertTrue(session.run("key shop_generator", "click Copy Sign Text", "screen")
                .contains("§cPlease enter a quantity"));
        session.run("click Quantity", "type 1x6");
        assertTrue(session.run("press 257", "screen").contains("§cPlease enter an item name"));
        // Three Tabs move focus from Quantity to the item name field.
        session.run("press 258", "press 258", "press 258", "type diamond");
        assertTrue(session.run("press 257", "screen").contains("§cPlease enter at least one price"));

        // A missing price counts as 0.
        String copied = session.run("press 258", "press 258", "press 258", "type 2.5", "press 257");
        assertTrue(copied.contains("[clipboard] Shop Sign Format:\nLine 1: (leave blank)\nLine 2: 16\n"
                + "Line 3: B 0 : S 2.5\nLine 4: diamond\n[chat] §a[CVC] Shop sign format copied"), copied);

        // Buy Only zeroes and locks the sell price.
        String buyOnly = session.run("click Buy Price", "type 10", "click Buy Only", "click Sell Price", "type 9",
                "click Copy Sign Text");
        assertTrue(buyOnly.contains("Line 3: B 10 : S 0\n"), buyOnly);
        // Sell Only clears Buy Only and zeroes the buy price of 10, giving B 0 : S 3.
        String sellOnly = session.run("click Sell Only", "click Sell Price", "press 259", "type 3",
                "click Copy Sign Text", "screen");
        assertTrue(sellOnly.contains("Line 3: B 0 : S 3\n"), sellOnly);
        assertTrue(sellOnly.contains("\"Buy Only (players buy from you)\" checked=false"), sellOnly);

        String info = session.run("click /iteminfo", "click Close", "screen");
        // The command is sent, a hint goes to chat and the screen closes.
        assertTrue(info.contains("> /iteminfo\n[chat] §e[CVC] Check chat for item name!\n[screen] none"), info);
    }
}
