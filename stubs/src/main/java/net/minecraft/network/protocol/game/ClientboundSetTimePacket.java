// Stand-in for Minecraft's ClientboundSetTimePacket: a plain host for the mod, not the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTimePacket(long gameTime, long dayTime, boolean tickDayTime) implements Packet<Object> {
}
