// Stand-in for Minecraft's LevelReader: a plain host for the mod, not the game.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();
}
