// Stand-in for Minecraft's Options: a plain host for the mod, not the game.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public int renderDistance = 12;
}
