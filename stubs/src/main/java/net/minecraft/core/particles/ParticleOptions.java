// Stand-in for Minecraft's ParticleOptions: a plain host for the mod, not the game.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
