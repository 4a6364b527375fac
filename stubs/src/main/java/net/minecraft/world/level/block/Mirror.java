// Stand-in for Minecraft's Mirror: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK
}
