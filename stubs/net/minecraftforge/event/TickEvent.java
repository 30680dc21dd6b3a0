// Stand-in for Forge's TickEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.bus.EventBus;

public final class TickEvent {
    private TickEvent() {}

    public static final class ClientTickEvent {
        private ClientTickEvent() {}

        /** Posted at the end of each client tick. */
        public static class Post {
            public static final EventBus<Post> BUS = new EventBus<>();
        }
    }
}
