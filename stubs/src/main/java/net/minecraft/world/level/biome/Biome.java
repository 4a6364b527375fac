// Stand-in for Minecraft's Biome: a plain host for the mod, not the game.
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
    private final float temperature;

    public Biome(float temperature) { this.temperature = temperature; }

    /** Snow falls where the base temperature is below 0.15, and higher up where it cools 0.00125 a block above y 80. */
    public boolean coldEnoughToSnow(BlockPos pos) {
        return temperature - Math.max(0, pos.getY() - 80) * 0.00125f < 0.15f;
    }
}
