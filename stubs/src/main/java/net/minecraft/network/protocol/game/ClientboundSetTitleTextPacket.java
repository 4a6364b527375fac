// Stand-in for Minecraft's ClientboundSetTitleTextPacket: a plain host for the mod, not the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<Object> {
}
