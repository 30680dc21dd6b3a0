/*
 * Builds a client-side form that turns a quantity, buy and sell prices and an item name into the
 * four lines of a shop sign. Edit boxes collect input under character filters, and two checkboxes
 * that exclude each other lock one price at 0. render draws labels, a live wooden-sign preview and
 * a timed error line on every frame. Copying (by button or Enter) runs getSignLines, which
 * validates and formats the text, then puts a line-by-line instruction block on the clipboard;
 * another button sends the iteminfo command to the server. Layout coordinates are repeated in init
 * and render and must move together.
 */
package com.selnora.companion.gui;

import com.selnora.companion.Constants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * A UI for generating ChestShop-compatible shop signs.
 * Users can select item quantity, prices, and specify item name.
 * The screen provides proper ChestShop sign formatting for easy copying.
 */
public class ShopSignGeneratorScreen extends Screen {
    
    // UI elements
    private EditBox quantityField;
    private EditBox buyPriceField;
    private EditBox sellPriceField;
    private EditBox itemNameField;
    private Checkbox buyOnlyCheckbox;
    private Checkbox sellOnlyCheckbox;
    
    /**
     * Set by showError and read by render; the message shows until ERROR_DISPLAY_DURATION_MS has
     * passed since errorDisplayTime, then render sets it back to null.
     */
    private String errorMessage = null;
    private long errorDisplayTime = 0;
    private static final long ERROR_DISPLAY_DURATION_MS = 3000;
    
    public ShopSignGeneratorScreen() {
        super(Component.literal("Shop Sign Generator"));
    }
    
    @Override
    protected void init() {
        super.init();
        
        // startY and spacing are repeated in render to place the labels, so changing them here
        // without changing them there misaligns labels and fields; the three rows sit at y 60, 88
        // and 116.
        int centerX = this.width / 2;
        int startY = 60;
        int fieldWidth = 80;
        int spacing = 28;
        
        // Quantity field
        this.quantityField = new EditBox(this.font, centerX - fieldWidth / 2, startY, fieldWidth, 20, 
            Component.literal("Quantity"));
        // Three digits with the numeric filter limit quantity to 0 through 999; the hint only
        // shows while the box is empty and is never read as a value.
        this.quantityField.setMaxLength(3);
        this.quantityField.setHint(Component.literal("64"));
        this.quantityField.setFilter(this::isNumeric);
        this.addRenderableWidget(this.quantityField);
        
        // Buy price field
        this.buyPriceField = new EditBox(this.font, centerX - fieldWidth / 2 - 50, startY + spacing, fieldWidth, 20, 
            Component.literal("Buy Price"));
        // The buy and sell boxes sit 50 px left and right of centre on one row, so with width 80
        // the buy box spans centerX-90 to centerX-10 and the sell box centerX+10 to centerX+90.
        this.buyPriceField.setMaxLength(10);
        this.buyPriceField.setHint(Component.literal("10"));
        this.buyPriceField.setFilter(this::isDecimal);
        this.addRenderableWidget(this.buyPriceField);
        
        // Sell price field
        this.sellPriceField = new EditBox(this.font, centerX - fieldWidth / 2 + 50, startY + spacing, fieldWidth, 20, 
            Component.literal("Sell Price"));
        this.sellPriceField.setMaxLength(10);
        this.sellPriceField.setHint(Component.literal("5"));
        this.sellPriceField.setFilter(this::isDecimal);
        this.addRenderableWidget(this.sellPriceField);
        
        // Item name field
        this.itemNameField = new EditBox(this.font, centerX - 75, startY + spacing * 2, 150, 20, 
            Component.literal("Item Name"));
        this.itemNameField.setMaxLength(50);
        this.itemNameField.setHint(Component.literal("diamond"));
        this.addRenderableWidget(this.itemNameField);
        
        // Checkboxes for buy-only/sell-only mode
        int checkboxY = startY + spacing * 3 + 5;
        this.buyOnlyCheckbox = Checkbox.builder(Component.literal("Buy Only (players buy from you)"), this.font)
            .pos(centerX - 120, checkboxY)
            .selected(false)
            .onValueChange((checkbox, selected) -> {
                // Keeps the two modes exclusive: onPress flips the other box and runs its callback
                // with selected false, which calls updatePriceFields itself, before this callback
                // runs updatePriceFields again with the final state.
                if (selected && this.sellOnlyCheckbox.selected()) {
                    this.sellOnlyCheckbox.onPress(); // Toggle off sell-only
                }
                updatePriceFields();
            })
            .build();
        this.addRenderableWidget(this.buyOnlyCheckbox);
        
        this.sellOnlyCheckbox = Checkbox.builder(Component.literal("Sell Only (players sell to you)"), this.font)
            .pos(centerX - 120, checkboxY + 22)
            .selected(false)
            .onValueChange((checkbox, selected) -> {
                if (selected && this.buyOnlyCheckbox.selected()) {
                    this.buyOnlyCheckbox.onPress(); // Toggle off buy-only
                }
                updatePriceFields();
            })
            .build();
        this.addRenderableWidget(this.sellOnlyCheckbox);
        
        // Bottom buttons
        int buttonY = this.height - 55;
        
        // Copy to clipboard button
        this.addRenderableWidget(Button.builder(
            Component.literal("Copy Sign Text"),
            button -> copyToClipboard()
        )
        .bounds(centerX - 155, buttonY, 100, 20)
        .build());
        
        // Run /iteminfo button
        this.addRenderableWidget(Button.builder(
            Component.literal("/iteminfo"),
            button -> runItemInfo()
        )
        .bounds(centerX - 50, buttonY, 100, 20)
        .build());
        
        // Close button
        this.addRenderableWidget(Button.builder(
            Component.literal("Close"),
            button -> this.onClose()
        )
        .bounds(centerX + 55, buttonY, 100, 20)
        .build());
        
        // Set initial focus on quantity field
        this.setInitialFocus(this.quantityField);
    }
    
    /**
     * Locks the price the chosen mode does not use at 0 and keeps the other editable. Clearing
     * both boxes only restores editability; a price already forced to 0 keeps that value until the
     * user edits it.
     */
    private void updatePriceFields() {
        if (this.buyOnlyCheckbox.selected()) {
            this.sellPriceField.setValue("0");
            this.sellPriceField.setEditable(false);
            this.buyPriceField.setEditable(true);
        } else if (this.sellOnlyCheckbox.selected()) {
            this.buyPriceField.setValue("0");
            this.buyPriceField.setEditable(false);
            this.sellPriceField.setEditable(true);
        } else {
            this.buyPriceField.setEditable(true);
            this.sellPriceField.setEditable(true);
        }
    }
    
    /**
     * EditBox filters check the whole candidate text, so an edit that would add a non-digit is
     * rejected and the old text stays.
     */
    private boolean isNumeric(String input) {
        if (input.isEmpty()) return true;
        return input.matches("\\d*");
    }
    
    /**
     * Accepts digits with at most one dot anywhere, so "12.5", "12.", ".5" and a lone "." all pass
     * and are copied to the sign as typed.
     */
    private boolean isDecimal(String input) {
        if (input.isEmpty()) return true;
        return input.matches("\\d*\\.?\\d*");
    }
    
    /**
     * Get the sign content as an array of lines
     */
    private String[] getSignLines() {
        // Values are trimmed before the checks, so a field of only spaces counts as empty. Checks
        // run in the order quantity, item name, prices, and only the first failure is reported
        // before returning null.
        String quantity = this.quantityField.getValue().trim();
        String buyPrice = this.buyPriceField.getValue().trim();
        String sellPrice = this.sellPriceField.getValue().trim();
        String itemName = this.itemNameField.getValue().trim();
        
        // Validate inputs
        if (quantity.isEmpty()) {
            showError("Please enter a quantity");
            return null;
        }
        
        if (itemName.isEmpty()) {
            showError("Please enter an item name");
            return null;
        }
        
        // At least one price must be set
        if (buyPrice.isEmpty() && sellPrice.isEmpty()) {
            showError("Please enter at least one price");
            return null;
        }
        
        // Default empty prices to 0
        if (buyPrice.isEmpty()) buyPrice = "0";
        // With one price given the other becomes 0: buy "10" and an empty sell yield "B 10 : S 0".
        if (sellPrice.isEmpty()) sellPrice = "0";
        
        // Format price line as "B {buy} : S {sell}"
        String priceLine = "B " + buyPrice + " : S " + sellPrice;
        
        // Line 1 is blank (player name goes there)
        // Line 2: quantity
        // Line 3: price
        // Line 4: item name
        return new String[] { "", quantity, priceLine, itemName };
    }
    
    /**
     * Records the message and its start time only; render draws it for the next three seconds.
     */
    private void showError(String message) {
        this.errorMessage = message;
        this.errorDisplayTime = System.currentTimeMillis();
    }
    
    private void copyToClipboard() {
        String[] lines = getSignLines();
        if (lines == null) {
            return;
        }
        
        // Create formatted output
        StringBuilder sb = new StringBuilder();
        sb.append("Shop Sign Format:\n");
        sb.append("Line 1: (leave blank)\n");
        sb.append("Line 2: ").append(lines[1]).append("\n");
        sb.append("Line 3: ").append(lines[2]).append("\n");
        sb.append("Line 4: ").append(lines[3]);
        
        // The clipboard is set whenever a client instance exists, but the chat confirmation needs
        // a player, so without one the copy happens silently.
        Minecraft mc = Minecraft.getInstance();
        if (mc != null) {
            mc.keyboardHandler.setClipboard(sb.toString());
            
            // Show feedback in chat
            if (mc.player != null) {
                mc.player.displayClientMessage(
                    Component.literal("§a[CVC] Shop sign format copied to clipboard!"), 
                    false
                );
            }
        }
        
        // Logs the untrimmed buy and sell field text, not the defaulted prices, so an empty price
        // is logged as empty rather than 0.
        Constants.LOG.info("Shop sign copied: qty={}, buy={}, sell={}, item={}", 
            lines[1], buyPriceField.getValue(), sellPriceField.getValue(), lines[3]);
    }
    
    /**
     * Sends the command without a leading slash and only with an active server connection; the
     * reply arrives in chat, not in this screen, so the name has to be typed into the item field
     * by the user.
     */
    private void runItemInfo() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.getConnection() != null) {
            mc.getConnection().sendCommand("iteminfo");
            
            // Show a hint in chat
            if (mc.player != null) {
                mc.player.displayClientMessage(
                    Component.literal("§e[CVC] Check chat for item name!"), 
                    false
                );
            }
        }
    }
    
    /**
     * Draws background, title and labels first, then the widgets through super.render, then the
     * preview and overlays so they sit on top.
     */
    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        // Draw semi-transparent background
        context.fill(0, 0, this.width, this.height, 0x90000000);
        
        // Draw title
        context.drawCenteredString(this.font, this.title, this.width / 2, 15, 0xFF55FF55);
        
        // Draw subtitle
        context.drawCenteredString(this.font, 
            Component.literal("§7Create ChestShop signs for Selnora"), 
            this.width / 2, 28, 0xFFAAAAAA);
        
        // Draw labels above fields
        int centerX = this.width / 2;
        int startY = 60;
        int spacing = 28;
        
        // Labels are placed by fixed offsets: "Quantity:" at centerX-90 sits left of the box
        // starting at centerX-40, and "Buy:" at centerX-140 left of the buy box at centerX-90.
        context.drawString(this.font, "Quantity:", centerX - 90, startY + 5, 0xFFFFFFFF);
        context.drawString(this.font, "Buy:", centerX - 90 - 50, startY + spacing + 5, 0xFFFFFFFF);
        context.drawString(this.font, "Sell:", centerX - 90 + 50, startY + spacing + 5, 0xFFFFFFFF);
        context.drawString(this.font, "Item:", centerX - 110, startY + spacing * 2 + 5, 0xFFFFFFFF);
        
        // Render widgets
        super.render(context, mouseX, mouseY, delta);
        
        // Draw preview section
        renderSignPreview(context, centerX, startY + spacing * 3 + 60);
        
        // Error message
        if (errorMessage != null) {
            // The error expires lazily: once 3000 ms have passed the next frame clears it, so a
            // message set at time t shows through about t+2999 ms.
            long elapsed = System.currentTimeMillis() - errorDisplayTime;
            if (elapsed < ERROR_DISPLAY_DURATION_MS) {
                context.drawCenteredString(this.font, 
                    Component.literal("§c" + errorMessage), 
                    this.width / 2, this.height - 75, 0xFFFF5555);
            } else {
                errorMessage = null;
            }
        }
        
        // Tip at the bottom
        context.drawCenteredString(this.font, 
            Component.literal("§8Tip: Use /iteminfo while holding an item to get its name"), 
            this.width / 2, this.height - 30, 0xFF666666);
    }
    
    /**
     * Called from render with y = startY + spacing*3 + 60, which is 204, below the checkboxes at
     * 149 and 171; the label is drawn 12 px above y.
     */
    private void renderSignPreview(GuiGraphics context, int centerX, int y) {
        int signWidth = 120;
        int signHeight = 60;
        int signX = centerX - signWidth / 2;
        int signY = y;
        
        // Draw sign background (wood color)
        context.fill(signX, signY, signX + signWidth, signY + signHeight, 0xFF8B4513); // Darker border
        context.fill(signX + 2, signY + 2, signX + signWidth - 2, signY + signHeight - 2, 0xFFDEB887); // Wood color
        
        // Draw outline
        context.renderOutline(signX, signY, signWidth, signHeight, 0xFF654321);
        
        // Preview label
        context.drawCenteredString(this.font, "§nSign Preview", centerX, signY - 12, 0xFFFFFF55);
        
        // Get sign content
        String quantity = quantityField.getValue().trim();
        // Reads the fields directly rather than through getSignLines, so the preview never raises
        // an error and follows typing on every frame.
        String buyPrice = buyPriceField.getValue().trim();
        String sellPrice = sellPriceField.getValue().trim();
        String itemName = itemNameField.getValue().trim();
        
        // Default empty values
        if (quantity.isEmpty()) quantity = "?";
        // Empty fields show "?" here, whereas copying either rejects them or, for one missing
        // price, substitutes 0.
        if (buyPrice.isEmpty()) buyPrice = "?";
        if (sellPrice.isEmpty()) sellPrice = "?";
        if (itemName.isEmpty()) itemName = "?";
        
        // Format price line
        String priceLine = "B " + buyPrice + " : S " + sellPrice;
        
        // Draw sign lines (Line 1 is blank - player name goes there)
        int lineHeight = 11;
        // Four lines at 11 px steps from signY+8 put the last line at signY+41, inside the 60 px
        // sign.
        int textStartY = signY + 8;
        
        // Line 1 - placeholder for the player name shown on the actual sign
        context.drawCenteredString(this.font, Component.literal("§8[YourName]"), 
            centerX, textStartY, 0xFF333333);
        
        // Line 2 - quantity
        context.drawCenteredString(this.font, Component.literal("§0" + quantity), 
            centerX, textStartY + lineHeight, 0xFF000000);
        
        // Line 3 - price
        context.drawCenteredString(this.font, Component.literal("§0" + priceLine), 
            centerX, textStartY + lineHeight * 2, 0xFF000000);
        
        // Line 4 - item name
        String displayItem = itemName.length() > 15 ? itemName.substring(0, 14) + "…" : itemName;
        // Names longer than 15 characters are cut to 14 plus an ellipsis, so a 20-character name
        // shows 15 characters and one of exactly 15 is drawn unchanged; the copied text is not
        // shortened.
        context.drawCenteredString(this.font, Component.literal("§0" + displayItem), 
            centerX, textStartY + lineHeight * 3, 0xFF000000);
    }
    
    /**
     * Tab, Enter and Escape are consumed here and never reach the focused widget.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Tab to navigate between fields
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            // Tab cycles quantity, buy, sell, item and back; when a checkbox or button has focus
            // no branch matches and focus stays where it is, though the key is still consumed.
            if (this.quantityField.isFocused()) {
                this.setFocused(this.buyPriceField);
            } else if (this.buyPriceField.isFocused()) {
                this.setFocused(this.sellPriceField);
            } else if (this.sellPriceField.isFocused()) {
                this.setFocused(this.itemNameField);
            } else if (this.itemNameField.isFocused()) {
                this.setFocused(this.quantityField);
            }
            return true;
        }
        
        // Enter to copy
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            // Enter copies from any focus, including while typing in the item name, and shows the
            // validation error if the form is incomplete.
            copyToClipboard();
            return true;
        }
        
        // Escape to close
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Handled before super.keyPressed, so Escape closes whichever widget has focus.
            this.onClose();
            return true;
        }
        
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    
    /**
     * Returning false keeps a singleplayer world running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
