// Stand-in for Minecraft's DeltaTracker: a plain host for the mod, not the game.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
