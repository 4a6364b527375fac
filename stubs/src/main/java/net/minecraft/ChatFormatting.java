// Stand-in for Minecraft's ChatFormatting: a plain host for the mod, not the game.
package net.minecraft;

public enum ChatFormatting {
    BLACK, DARK_RED, DARK_GRAY, GRAY, RED, YELLOW, WHITE, BOLD, ITALIC, RESET
}
