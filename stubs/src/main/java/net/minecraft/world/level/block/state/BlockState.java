// Stand-in for Minecraft's BlockState: a plain host for the mod, not the game.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/** A block with values for its properties; compared by value. */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    public static BlockState initial(Block block, List<Property<?>> properties) {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        // Each property starts at its first possible value, while the game's default state is
        // whichever one the block registers.
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
        return new BlockState(block, values);
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean is(TagKey<Block> tag) { return tag.contains(block); }
    public boolean isAir() { return block == Blocks.AIR; }
    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot get property " + p.getName() + " as it does not exist in " + block);
        return (T) values.get(p);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p) || !p.getPossibleValues().contains(value))
            throw new IllegalArgumentException("Cannot set property " + p.getName() + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> copy = new LinkedHashMap<>(values);
        copy.put(p, value);
        return new BlockState(block, copy);
    }

    /** A full solid cube face; the stand-in's full blocks are sturdy on every side. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) { return block.isFullBlock(); }

    public boolean canBeReplaced() { return block.isReplaceable(); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return block.canSurvive(this, level, pos); }
    public FluidState getFluidState() { return block.fluid() == null ? FluidState.EMPTY : new FluidState(block.fluid()); }

    /**
     * setValue builds a new state on every call, so states are compared by value here; the game
     * hands out shared instances, so == also holds there.
     */
    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }

    @Override public String toString() {
        if (values.isEmpty()) return block.toString();
        return block + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) { return p.getName(v); }
}
