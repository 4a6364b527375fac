// Stand-in for Minecraft's BlockIgnoreProcessor: a plain host for the mod, not the game.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** Leaves the listed blocks of a template out when it is placed. */
public class BlockIgnoreProcessor {
    public static final BlockIgnoreProcessor STRUCTURE_AND_AIR = new BlockIgnoreProcessor(List.of(Blocks.AIR));

    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) { this.toIgnore = toIgnore; }

    boolean ignores(BlockState state) { return toIgnore.contains(state.getBlock()); }
}
