// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;

    public ServerData(String name, String ip) {
        this.ip = ip;
    }
}
