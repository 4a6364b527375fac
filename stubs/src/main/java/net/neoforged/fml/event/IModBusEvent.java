// Stand-in for FML's IModBusEvent: a plain host for the mod, not NeoForge.
package net.neoforged.fml.event;

/** Marks the events posted on a mod's own bus. */
public interface IModBusEvent {
}
