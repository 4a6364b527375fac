// Stand-in for Minecraft's TitleScreen: a plain host for the mod, not the game.
package net.minecraft.client.gui.screens;

public class TitleScreen extends Screen {
}
