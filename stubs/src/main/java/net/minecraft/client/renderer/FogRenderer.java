// Stand-in for Minecraft's FogRenderer: a plain host for the mod, not the game.
package net.minecraft.client.renderer;

public class FogRenderer {
    public enum FogMode {
        FOG_SKY, FOG_TERRAIN
    }
}
