// Stand-in for Minecraft's CropBlock: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

public class CropBlock extends Block {
    public CropBlock(Properties props) { super(props); }
}
