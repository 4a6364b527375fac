// Stand-in for Minecraft's StainedGlassBlock: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

public class StainedGlassBlock extends Block {
    public StainedGlassBlock(Properties props) { super(props); }
}
