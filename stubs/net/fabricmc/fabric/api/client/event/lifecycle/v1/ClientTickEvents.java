// Stand-in for Fabric's ClientTickEvents (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(ls -> client -> {
        for (EndTick l : ls) l.onEndTick(client);
    });

    private ClientTickEvents() {}

    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
