// Stand-in for Minecraft's LightLayer: a plain host for the mod, not the game.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
