// Stand-in for Minecraft's ClientboundPlayerPositionPacket: a plain host for the mod, not the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot) implements Packet<Object> {
}
