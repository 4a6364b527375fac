// Stand-in for Minecraft's StemBlock: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

public class StemBlock extends Block {
    public StemBlock(Properties props) { super(props); }
}
