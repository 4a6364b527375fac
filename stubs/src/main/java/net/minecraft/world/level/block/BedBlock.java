// Stand-in for Minecraft's BedBlock: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BedBlock extends Block {
    public BedBlock(Properties props) { super(props); }

    /** Sleeping starts at night; by day the bed only says so. */
    @Override public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        return player.startSleepInBed(pos) ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
