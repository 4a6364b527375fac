// Stand-in for Minecraft's InteractionResult: a plain host for the mod, not the game.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
