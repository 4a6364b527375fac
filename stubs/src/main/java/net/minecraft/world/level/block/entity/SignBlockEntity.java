// Stand-in for Minecraft's SignBlockEntity: a plain host for the mod, not the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only the front face is saved, as plain text under Line0 to Line3; the game's sign saves both
 * faces, under front_text and back_text.
 */
public class SignBlockEntity extends BlockEntity {
    private SignText front = new SignText();
    private SignText back = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public SignText getFrontText() { return front; }
    public SignText getText(boolean isFront) { return isFront ? front : back; }

    public boolean setText(SignText text, boolean isFront) {
        if (isFront) front = text; else back = text;
        setChanged();
        return true;
    }

    @Override public void save(CompoundTag tag) {
        for (int i = 0; i < 4; i++) tag.putString("Line" + i, front.getMessage(i, false).getString());
    }

    @Override public void load(CompoundTag tag) {
        for (int i = 0; i < 4; i++) front = front.setMessage(i, Component.literal(tag.getString("Line" + i)));
    }
}
