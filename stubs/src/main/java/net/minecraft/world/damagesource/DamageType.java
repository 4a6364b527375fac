// Stand-in for Minecraft's DamageType: a plain host for the mod, not the game.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
