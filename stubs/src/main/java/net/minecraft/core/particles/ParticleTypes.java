// Stand-in for Minecraft's ParticleTypes: a plain host for the mod, not the game.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");

    private ParticleTypes() {}
}
