// Stand-in for Minecraft's Packet: a plain host for the mod, not the game.
package net.minecraft.network.protocol;

/** Something the server sends down a player's connection. */
public interface Packet<T> {
}
