// Stand-in for Minecraft's FogType: a plain host for the mod, not the game.
package net.minecraft.world.level.material;

public enum FogType {
    LAVA, WATER, POWDER_SNOW, NONE
}
