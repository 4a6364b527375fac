// Stand-in for Minecraft's StainedGlassPaneBlock: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

public class StainedGlassPaneBlock extends Block {
    public StainedGlassPaneBlock(Properties props) { super(props); }
}
