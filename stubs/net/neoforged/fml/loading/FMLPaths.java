// Stand-in for NeoForge's FMLPaths (the host can't be had here): plain replacement, only what this mod calls.
package net.neoforged.fml.loading;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config");
    }
}
