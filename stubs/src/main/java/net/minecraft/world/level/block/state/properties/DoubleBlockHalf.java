// Stand-in for Minecraft's DoubleBlockHalf: a plain host for the mod, not the game.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf {
    LOWER, UPPER
}
