// Stand-in for Fabric's ClientLifecycleEvents (the host can't be had here): plain replacement, only what this mod calls.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    public static final Event<ClientStopping> CLIENT_STOPPING = new Event<>(ls -> client -> {
        for (ClientStopping l : ls) l.onClientStopping(client);
    });

    private ClientLifecycleEvents() {}

    public interface ClientStopping {
        void onClientStopping(Minecraft client);
    }
}
