// Stand-in for Minecraft's Font: a plain host for the mod, not the game.
package net.minecraft.client.gui;

/** Six GUI pixels a character. */
public class Font {
    public int width(String text) { return text.length() * 6; }
}
