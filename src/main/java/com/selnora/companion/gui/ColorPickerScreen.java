/*
 * Lets the user edit an ARGB color with four channel sliders or eight preset buttons, with a live
 * preview and hex code, and hands the packed color to a callback only when Done is pressed. The
 * constructor splits the starting color into channel fields, the sliders write back into those
 * fields through lambdas, and render and getCurrentColor read them every frame. A preset changes
 * red, green and blue and then rebuilds every widget so the sliders show the new values. Cancel
 * and Done both return to the parent screen.
 */
package com.selnora.companion.gui;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ColorPickerScreen extends Screen {

    private final Screen parent;
    private final Consumer<Integer> callback;

    private int red;
    private int green;
    private int blue;
    private int alpha;

    public ColorPickerScreen(Screen parent, String colorName, int initialColor, Consumer<Integer> callback) {
        super(Component.literal("Color Picker: " + colorName));
        this.parent = parent;
        this.callback = callback;

        // Unpacks 0xAARRGGBB: for 0x80FF8000 this gives alpha 128, red 255, green 128 and blue 0.
        this.alpha = (initialColor >> 24) & 0xFF;
        this.red = (initialColor >> 16) & 0xFF;
        this.green = (initialColor >> 8) & 0xFF;
        this.blue = initialColor & 0xFF;

        // A starting alpha of 0 is treated as fully opaque, so 0x00FF0000 opens as opaque red
        // rather than as an invisible color.
        if (this.alpha == 0) {
            this.alpha = 255;
        }
    }

    @Override
    protected void init() {
        super.init();

        int centerX = width / 2;
        int startY = 60;
        // Sliders sit in a 150 px column left of center, one every 30 px starting at y 60. The
        // preview drawn in render starts 20 px right of center, so the two do not overlap.
        int sliderX = centerX - 160;
        int sliderWidth = 150;

        addRenderableWidget(new ColorSlider(sliderX, startY, sliderWidth, 20, "Red", red,
                val -> { red = val; updateColor(); }));

        addRenderableWidget(new ColorSlider(sliderX, startY + 30, sliderWidth, 20, "Green", green,
                val -> { green = val; updateColor(); }));

        addRenderableWidget(new ColorSlider(sliderX, startY + 60, sliderWidth, 20, "Blue", blue,
                val -> { blue = val; updateColor(); }));

        addRenderableWidget(new ColorSlider(sliderX, startY + 90, sliderWidth, 20, "Alpha", alpha,
                val -> { alpha = val; updateColor(); }));

        // Presets form two rows of four below the Alpha slider, 38 px apart, at y 190 and 215.
        int presetY = startY + 130;
        int presetX = sliderX;
        int presetSpacing = 38;

        // The § prefixes are Minecraft formatting codes that tint each label in its preset's
        // color.
        addRenderableWidget(Button.builder(Component.literal("§cRed"), btn -> setColor(255, 0, 0))
                .bounds(presetX, presetY, 35, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("§aGreen"), btn -> setColor(0, 255, 0))
                .bounds(presetX + presetSpacing, presetY, 35, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("§9Blue"), btn -> setColor(0, 0, 255))
                .bounds(presetX + presetSpacing * 2, presetY, 35, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("§eYel"), btn -> setColor(255, 255, 0))
                .bounds(presetX + presetSpacing * 3, presetY, 36, 20)
                .build());

        presetY += 25;
        addRenderableWidget(Button.builder(Component.literal("§dPink"), btn -> setColor(255, 0, 255))
                .bounds(presetX, presetY, 35, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("§bCyan"), btn -> setColor(0, 255, 255))
                .bounds(presetX + presetSpacing, presetY, 35, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("§fWhite"), btn -> setColor(255, 255, 255))
                .bounds(presetX + presetSpacing * 2, presetY, 35, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("§0Black"), btn -> setColor(0, 0, 0))
                .bounds(presetX + presetSpacing * 3, presetY, 36, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Done"), btn -> {
                    callback.accept(getCurrentColor());
                    onClose();
                })
                .bounds(centerX - 102, height - 30, 100, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> onClose())
                .bounds(centerX + 2, height - 30, 100, 20)
                .build());
    }

    /**
     * Leaves alpha unchanged. Each slider keeps its own position, so changing the fields alone
     * would leave the sliders stale. Clearing the widgets and running init again builds new
     * sliders from the updated fields.
     */
    private void setColor(int r, int g, int b) {
        this.red = r;
        this.green = g;
        this.blue = b;
        // Rebuild widgets so the sliders pick up the new values
        clearWidgets();
        init();
    }

    private void updateColor() {
    }

    /**
     * Each channel stays within 0 to 255, so the shifted fields never overlap. For example, alpha
     * 255, red 255, green 128 and blue 0 pack to 0xFFFF8000.
     */
    private int getCurrentColor() {
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        super.render(context, mouseX, mouseY, delta);

        context.drawCenteredString(font, title, width / 2, 15, 0xFFFFFFFF);

        int centerX = width / 2;
        int previewX = centerX + 20;
        int previewY = 60;
        int previewSize = 100;

        context.drawString(font, "Preview:", previewX, previewY - 12, 0xFFAAAAAA);

        // Checkerboard behind the preview so transparency is visible
        for (int y = 0; y < previewSize; y += 10) {
            for (int x = 0; x < previewSize; x += 10) {
                int checkerColor = ((x + y) / 10) % 2 == 0 ? 0xFF808080 : 0xFF404040;
                context.fill(previewX + x, previewY + y, previewX + x + 10, previewY + y + 10, checkerColor);
            }
        }

        // Drawn over the checkerboard with the chosen alpha, so a lower alpha lets more of the
        // board show through.
        context.fill(previewX, previewY, previewX + previewSize, previewY + previewSize, getCurrentColor());

        context.renderOutline(previewX - 1, previewY - 1, previewSize + 2, previewSize + 2, 0xFFFFFFFF);

        // Shows the color as #AARRGGBB with alpha first, the same order as the packed int.
        String hex = String.format("#%02X%02X%02X%02X", alpha, red, green, blue);
        context.drawCenteredString(font, hex, previewX + previewSize / 2, previewY + previewSize + 5, 0xFFFFFFFF);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    /**
     * Custom slider for color channels
     */
    private static class ColorSlider extends AbstractSliderButton {
        private final String label;
        private final Consumer<Integer> callback;

        /**
         * The slider value runs from 0 to 1, so the channel is divided by 255 on the way in and
         * multiplied by 255 on the way out.
         */
        public ColorSlider(int x, int y, int width, int height, String label, int value, Consumer<Integer> callback) {
            super(x, y, width, height, Component.literal(label + ": " + value), value / 255.0);
            this.label = label;
            this.callback = callback;
        }

        @Override
        protected void updateMessage() {
            // The cast truncates, so a slider value of 0.5 shows and applies as 127, while 1.0
            // gives 255.
            setMessage(Component.literal(label + ": " + (int)(value * 255)));
        }

        @Override
        protected void applyValue() {
            callback.accept((int)(value * 255));
        }
    }
}
