// Stand-in for Minecraft's LevelAccessor: a plain host for the mod, not the game.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
