// Stand-in for Minecraft's JukeboxBlock: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class JukeboxBlock extends Block {
    public static final BooleanProperty HAS_RECORD = BooleanProperty.create("has_record");

    public JukeboxBlock(Properties props) { super(props); }

    @Override protected List<Property<?>> stateProperties() { return List.of(HAS_RECORD); }

    @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new JukeboxBlockEntity(pos, state); }

    /** Takes the held disc when empty, else hands the disc back. */
    @Override public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        if (!(level.getBlockEntity(pos) instanceof JukeboxBlockEntity box)) return InteractionResult.PASS;
        if (state.getValue(HAS_RECORD)) {
            // This hands the disc to the player, where Minecraft's jukebox pops it out as a
            // dropped item.
            player.addItem(box.getTheItem());
            box.setTheItem(ItemStack.EMPTY);
            level.setBlock(pos, state.setValue(HAS_RECORD, false), UPDATE_ALL);
            return InteractionResult.SUCCESS;
        }
        ItemStack held = player.getMainHandItem();
        if (!held.getItem().isMusicDisc()) return InteractionResult.PASS;
        // No music starts here, unlike in Minecraft's jukebox.
        box.setTheItem(held.copy());
        player.setItemInHand(ItemStack.EMPTY);
        level.setBlock(pos, state.setValue(HAS_RECORD, true), UPDATE_ALL);
        return InteractionResult.SUCCESS;
    }
}
