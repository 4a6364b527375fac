// Stand-in for Minecraft's Screen: a plain host for the mod, not the game.
package net.minecraft.client.gui.screens;

public class Screen {
    public int width = 427, height = 240;
}
