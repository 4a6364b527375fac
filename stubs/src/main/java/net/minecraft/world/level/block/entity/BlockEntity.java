// Stand-in for Minecraft's BlockEntity: a plain host for the mod, not the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data kept with a block; saved with the world. */
public abstract class BlockEntity {
    protected BlockEntity(BlockPos pos, BlockState state) {}

    /** The world is saved whole, so a change needs no further marking. */
    public void setChanged() {}

    public abstract void save(CompoundTag tag);
    public abstract void load(CompoundTag tag);
}
