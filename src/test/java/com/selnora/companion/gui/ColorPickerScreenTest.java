/*
 * Opens the colour picker for the own region colour and checks that a preset plus an alpha drag
 * are saved by Done and that Cancel leaves another colour alone.
 */
package com.selnora.companion.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.CommonClass;
import com.selnora.companion.example.HostSession;

import org.junit.jupiter.api.Test;

/** The colour picker, opened from the config screen's Colors tab. */
class ColorPickerScreenTest {
    @Test
    void doneStoresTheColourAndCancelDoesNot() throws Exception {
        HostSession session = new HostSession("fabric");
        String picker = session.run("key open_config", "click Colors", "click Own Region Color", "screen");
        assertTrue(picker.contains("[text] Color Picker: Own Region Color"), picker);
        // Colours are shown as ARGB hex, so the default reads as alpha FF with pure green.
        assertTrue(picker.contains("[text] Preview:\n[text] #FF00FF00"), picker);

        // A preset keeps alpha; dragging the alpha slider to its left end makes it 0.
        String red = session.run("click Red", "drag 200 160 100 160", "screen");
        // The drag to x 100 pushes alpha to its left end, giving 00 in front of the Red preset's
        // FF0000.
        assertTrue(red.contains("Alpha: 0") && red.contains("[text] #00FF0000"), red);
        assertTrue(session.run("click Done", "screen").contains("[screen] ConfigScreen"));
        assertEquals(0x00FF0000, CommonClass.getConfig().getOwnRegionColor());

        int member = CommonClass.getConfig().getMemberRegionColor();
        session.run("click Member Region Color", "click Blue", "click Cancel");
        // The Blue preset was picked but cancelled, so the stored member colour is unchanged.
        assertEquals(member, CommonClass.getConfig().getMemberRegionColor());
    }
}
