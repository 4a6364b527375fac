// Stand-in for Minecraft's Block: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;

    /** What the stand-in knows of a block: collision, a full sturdy cube, sky-blocking, light and so on. */
    public static class Properties {
        boolean collision = true, full = true, opaque = true, replaceable, leaves;
        int light;
        String fluid;

        public static Properties of() { return new Properties(); }
        public Properties noCollission() { collision = false; full = false; opaque = false; return this; }
        public Properties notFull() { full = false; opaque = false; return this; }
        public Properties noOcclusion() { opaque = false; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties leaves() { leaves = true; return this; }
        public Properties lightLevel(int level) { light = level; return this; }
        public Properties liquid(String name) { noCollission().replaceable(); fluid = name; return this; }
    }

    final Properties props;
    private BlockState defaultState;

    public Block(Properties props) { this.props = props; }

    /** The state properties this block has; subclasses list theirs. */
    protected List<Property<?>> stateProperties() { return List.of(); }

    public BlockState defaultBlockState() {
        if (defaultState == null) defaultState = BlockState.initial(this, stateProperties());
        return defaultState;
    }

    public boolean hasCollision() { return props.collision; }
    public boolean isFullBlock() { return props.full; }
    public boolean blocksSky() { return props.opaque; }
    public boolean isLeaves() { return props.leaves; }
    public boolean isReplaceable() { return props.replaceable; }
    public int lightEmission() { return props.light; }
    public String fluid() { return props.fluid; }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** A new block entity for blocks that keep one, else null. */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }

    /** A player's right click on the block with an empty hand or an item this block takes. */
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        return InteractionResult.PASS;
    }

    protected static boolean sturdyBelow(LevelReader level, BlockPos pos) {
        BlockPos below = pos.below();
        return level.getBlockState(below).isFaceSturdy(level, below, Direction.UP);
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.BLOCK.getKey(this)); }
}
