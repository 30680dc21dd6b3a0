// Stand-in for Fabric's WorldRenderEvents (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class WorldRenderEvents {
    public static final Event<AfterTranslucent> AFTER_TRANSLUCENT = new Event<>(ls -> context -> {
        for (AfterTranslucent l : ls) l.afterTranslucent(context);
    });

    private WorldRenderEvents() {}

    public interface AfterTranslucent {
        void afterTranslucent(WorldRenderContext context);
    }
}
