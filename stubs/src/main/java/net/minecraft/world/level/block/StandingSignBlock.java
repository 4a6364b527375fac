// Stand-in for Minecraft's StandingSignBlock: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class StandingSignBlock extends Block {
    public static final IntegerProperty ROTATION = IntegerProperty.create("rotation", 0, 15);

    public StandingSignBlock(Properties props) { super(props); }

    @Override protected List<Property<?>> stateProperties() { return List.of(ROTATION); }

    /** A standing sign needs a sturdy block under it. */
    @Override public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return sturdyBelow(level, pos); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new SignBlockEntity(pos, state); }
}
