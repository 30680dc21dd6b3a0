// Stand-in for NeoForge's ClientStoppingEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.neoforged.neoforge.client.event.lifecycle;

import net.neoforged.bus.api.Event;

public class ClientStoppingEvent extends Event {
}
