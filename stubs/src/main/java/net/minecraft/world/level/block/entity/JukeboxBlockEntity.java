// Stand-in for Minecraft's JukeboxBlockEntity: a plain host for the mod, not the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
    private ItemStack item = ItemStack.EMPTY;

    public JukeboxBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public ItemStack getTheItem() { return item; }

    public void setTheItem(ItemStack stack) {
        item = stack;
        setChanged();
    }

    @Override public void save(CompoundTag tag) {
        // Only the item id is saved, as a string, where Minecraft saves the whole stack as a
        // compound.
        if (!item.isEmpty()) tag.putString("RecordItem", BuiltInRegistries.ITEM.getKey(item.getItem()).toString());
    }

    @Override public void load(CompoundTag tag) {
        item = tag.contains("RecordItem")
                ? new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("RecordItem")))) : ItemStack.EMPTY;
    }
}
