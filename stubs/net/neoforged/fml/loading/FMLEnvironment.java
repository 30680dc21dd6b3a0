// Stand-in for NeoForge's FMLEnvironment (the host can't be had here): plain replacement, only what this mod calls.
package net.neoforged.fml.loading;

public final class FMLEnvironment {
    /** The host runs as a production client. */
    public static final boolean production = true;

    private FMLEnvironment() {}
}
