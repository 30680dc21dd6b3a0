/*
 * Plays the player's mouse and keyboard on the client's open screen and prints what that screen
 * shows. Each entry point first calls screen, which prints "[screen] none" and returns null when
 * nothing is open, so the caller stops there. Coordinates passed in are GUI-scaled. moveMouse
 * multiplies them by the GUI scale for the mouse handler, and print divides the handler's position
 * back down before rendering. Text recorded by GuiGraphics and by the font is printed line by line
 * with a prefix.
 */
package com.selnora.companion.example;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

/** The player's mouse and keyboard on the open screen, and what the host prints of it. */
final class ScreenDriver {
    private ScreenDriver() {
    }

    /**
     * Prints the recorded texts in draw order and leaves the list as it is.
     */
    static void printText(String prefix, GuiGraphics graphics) {
        for (GuiGraphics.DrawnText text : graphics.drawn()) {
            System.out.println(prefix + text.text());
        }
    }

    static void printWorldText(Minecraft mc) {
        for (GuiGraphics.DrawnText text : mc.font.drawn()) {
            System.out.println("[world] " + text.text());
        }
        // Clearing the font's list means the next call prints only text drawn after this one.
        mc.font.drawn().clear();
    }

    private static Screen screen(Minecraft mc) {
        if (mc.screen == null) {
            System.out.println("[screen] none");
        }
        return mc.screen;
    }

    /** Title, each widget (label, value, bounds, active), then the text the screen draws. */
    static void print(Minecraft mc) {
        Screen screen = screen(mc);
        if (screen == null) {
            return;
        }
        System.out.println("[screen] " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
        for (AbstractWidget widget : screen.children()) {
            // Hidden widgets get no line at all.
            if (!widget.visible) {
                continue;
            }
            // Only edit boxes and checkboxes show a value; every other widget gets an empty string
            // here.
            String value = widget instanceof EditBox box ? " value=\"" + box.getValue() + "\""
                    : widget instanceof Checkbox box ? " checked=" + box.selected() : "";
            // An anonymous subclass has an empty simple name, so its superclass's name is printed
            // instead.
            Class<?> type = widget.getClass().isAnonymousClass() ? widget.getClass().getSuperclass() : widget.getClass();
            System.out.println("[widget] " + type.getSimpleName() + " \"" + widget.getMessage().getString()
                    + "\"" + value + " at " + widget.getX() + "," + widget.getY() + " " + widget.getWidth() + "x"
                    + widget.getHeight() + (widget.active ? "" : " inactive"));
        }
        // A fresh GuiGraphics holds only the text drawn by this render.
        GuiGraphics graphics = new GuiGraphics();
        int scale = mc.getWindow().getGuiScale();
        // The cast truncates before the integer division. For example, a mouse at 301.7 window
        // pixels with scale 2 gives 301 / 2 = 150.
        screen.render(graphics, (int) mc.mouseHandler.xpos() / scale, (int) mc.mouseHandler.ypos() / scale, 1.0f);
        printText("[text] ", graphics);
    }

    /** "x y", or a widget's label (the first visible widget whose label contains it). */
    static void click(Minecraft mc, String target) {
        Screen screen = screen(mc);
        if (screen == null) {
            return;
        }
        double x;
        double y;
        String[] parts = target.split("\\s+");
        // Two numeric tokens are read as a coordinate pair, so "10 20" clicks at (10, 20).
        // Anything else, such as "Save", is looked up as a label.
        if (parts.length == 2 && parts[0].matches("-?[\\d.]+") && parts[1].matches("-?[\\d.]+")) {
            x = Double.parseDouble(parts[0]);
            y = Double.parseDouble(parts[1]);
        } else {
            AbstractWidget widget = find(screen.children(), target);
            if (widget == null) {
                System.out.println("[host] no widget labelled " + target);
                return;
            }
            // The widget is clicked at its centre. For example, x 100 with width 50 gives 125.0.
            x = widget.getX() + widget.getWidth() / 2.0;
            y = widget.getY() + widget.getHeight() / 2.0;
        }
        // The mouse is moved first so that hover state matches the click.
        moveMouse(mc, x, y);
        screen.mouseClicked(x, y, 0);
        // If the click closed the screen or opened another one, the release is not sent to the old
        // screen.
        if (mc.screen == screen) {
            screen.mouseReleased(x, y, 0);
        }
    }

    /**
     * The exact-match pass runs first, so "Save" picks a widget labelled "Save" over an earlier
     * one labelled "Save and Quit". Substring matching is only the fallback.
     */
    private static AbstractWidget find(List<AbstractWidget> widgets, String label) {
        for (AbstractWidget widget : widgets) {
            if (widget.visible && plain(widget.getMessage().getString()).equals(label)) {
                return widget;
            }
        }
        for (AbstractWidget widget : widgets) {
            if (widget.visible && plain(widget.getMessage().getString()).contains(label)) {
                return widget;
            }
        }
        return null;
    }

    private static String plain(String text) {
        // Removes each section sign together with the character after it, then trims the
        // surrounding whitespace.
        return text.replaceAll("\u00a7.", "").strip();
    }

    /** The mouse handler counts window pixels; screens get GUI-scaled coordinates. */
    private static void moveMouse(Minecraft mc, double x, double y) {
        int scale = mc.getWindow().getGuiScale();
        // For example, GUI point (10, 20) at scale 3 becomes window point (30, 60).
        mc.mouseHandler.setPosition(x * scale, y * scale);
    }

    static void type(Minecraft mc, String text) {
        Screen screen = screen(mc);
        if (screen != null) {
            for (char c : text.toCharArray()) {
                // Each character is typed separately with no modifiers.
                screen.charTyped(c, 0);
            }
        }
    }

    static void press(Minecraft mc, int keyCode) {
        Screen screen = screen(mc);
        if (screen != null) {
            screen.keyPressed(keyCode, 0, 0);
        }
    }

    static void scroll(Minecraft mc, double x, double y, double amount) {
        Screen screen = screen(mc);
        if (screen != null) {
            moveMouse(mc, x, y);
            // The amount goes in as vertical scroll, and the horizontal scroll is 0.
            screen.mouseScrolled(x, y, 0, amount);
        }
    }

    /** Press at x1 y1, drag to x2 y2, release. */
    static void drag(Minecraft mc, double x1, double y1, double x2, double y2) {
        Screen screen = screen(mc);
        if (screen == null) {
            return;
        }
        screen.mouseClicked(x1, y1, 0);
        // A single drag event carries the whole movement. For example, (10, 10) to (30, 15) has
        // deltas (20, 5).
        screen.mouseDragged(x2, y2, 0, x2 - x1, y2 - y1);
        screen.mouseReleased(x2, y2, 0);
        // The mouse is moved only after the release, leaving the pointer at x2 y2.
        moveMouse(mc, x2, y2);
    }
}
