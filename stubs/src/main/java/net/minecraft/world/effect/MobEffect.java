// Stand-in for Minecraft's MobEffect: a plain host for the mod, not the game.
package net.minecraft.world.effect;

public record MobEffect(String name) {
}
