// Stand-in for Minecraft's ClientboundSetHealthPacket: a plain host for the mod, not the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetHealthPacket(float health, int food, float saturation) implements Packet<Object> {
}
