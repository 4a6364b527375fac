// Stand-in for Minecraft's SimpleParticleType: a plain host for the mod, not the game.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {
    @Override public String toString() { return name; }
}
