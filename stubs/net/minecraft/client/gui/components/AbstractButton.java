// Stand-in for Minecraft's AbstractButton (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** A widget pressed by a left click, or by Enter/Space while focused. */
public abstract class AbstractButton extends AbstractWidget {
    protected AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (active && visible && (keyCode == 257 || keyCode == 32 || keyCode == 335)) {
            onPress();
            return true;
        }
        return false;
    }
}
