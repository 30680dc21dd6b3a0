// Stand-in for Fabric's ClientModInitializer (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.api;

/** The client entrypoint: the host creates the class named in fabric.mod.json and calls this once. */
public interface ClientModInitializer {
    void onInitializeClient();
}
