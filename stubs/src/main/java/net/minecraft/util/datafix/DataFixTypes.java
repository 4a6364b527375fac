// Stand-in for Minecraft's DataFixTypes: a plain host for the mod, not the game.
package net.minecraft.util.datafix;

/** The kinds of saved data a data fixer can upgrade; the stand-in runs no fixers. */
public enum DataFixTypes {
    LEVEL, SAVED_DATA_COMMAND_STORAGE
}
