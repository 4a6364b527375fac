// Stand-in for Minecraft's NetherWartBlock: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

public class NetherWartBlock extends Block {
    public NetherWartBlock(Properties props) { super(props); }
}
