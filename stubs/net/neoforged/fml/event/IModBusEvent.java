// Stand-in for NeoForge's IModBusEvent (the host can't be had here): plain replacement, only what this mod calls.
package net.neoforged.fml.event;

/** Marks events posted on a mod's own bus rather than the game bus. */
public interface IModBusEvent {
}
