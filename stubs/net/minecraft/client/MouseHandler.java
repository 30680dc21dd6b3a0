// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client;

public class MouseHandler {
    private double x;
    private double y;

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double xpos() {
        return x;
    }

    public double ypos() {
        return y;
    }
}
