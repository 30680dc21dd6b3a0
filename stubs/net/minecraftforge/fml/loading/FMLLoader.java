// Stand-in for Forge's FMLLoader (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.fml.loading;

public final class FMLLoader {
    private FMLLoader() {}

    /** The host runs as a production client. */
    public static boolean isProduction() {
        return true;
    }
}
