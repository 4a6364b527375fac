// Stand-in for Minecraft's SaplingBlock: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

public class SaplingBlock extends Block {
    public SaplingBlock(Properties props) { super(props); }
}
