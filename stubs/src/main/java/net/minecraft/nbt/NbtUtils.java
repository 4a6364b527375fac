// Stand-in for Minecraft's NbtUtils: a plain host for the mod, not the game.
package net.minecraft.nbt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Block states as {Name, Properties}, the form of structure palettes and saved worlds. */
public final class NbtUtils {
    private NbtUtils() {}

    public static BlockState readBlockState(CompoundTag tag) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(tag.getString("Name")));
        // An unknown block name throws here, while the game reads it as the default state of air.
        if (block == null) throw new IllegalArgumentException("Unknown block " + tag.getString("Name"));
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (Property<?> p : state.getValues().keySet()) {
            if (props.contains(p.getName())) state = with(state, p, props.getString(p.getName()));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> p, String text) {
        T value = p.getValue(text);
        // An unparsable value keeps the state silently, while the game also logs a warning.
        return value == null ? state : state.setValue(p, value);
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.getValues().forEach((p, v) -> props.putString(p.getName(), name(p, v)));
            tag.put("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) { return p.getName(v); }
}
