// Stand-in for Minecraft's BlockEntity: a plain host for the mod, not the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** Extra data kept with a block; saved with the world. */
public abstract class BlockEntity {
    protected final BlockPos worldPosition;
    private boolean changed;

    protected BlockEntity(BlockPos pos, BlockState state) { this.worldPosition = pos; }

    public BlockPos getBlockPos() { return worldPosition; }
    public void setChanged() { changed = true; }
    public boolean isChanged() { return changed; }

    public abstract void save(CompoundTag tag);
    public abstract void load(CompoundTag tag);
}
