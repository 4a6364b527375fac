// Stand-in for Minecraft's StructureTemplate: a plain host for the mod, not the game.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/** A saved build: its size and its blocks, read from the structure NBT format (size, palette, blocks). */
public class StructureTemplate {
    private record Placed(BlockPos pos, BlockState state) {}

    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<Placed> blocks = new ArrayList<>();

    public void load(CompoundTag tag) {
        ListTag s = tag.getList("size", 3);
        size = new Vec3i(s.getInt(0), s.getInt(1), s.getInt(2));
        ListTag paletteTag = tag.getList("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) palette.add(NbtUtils.readBlockState(paletteTag.getCompound(i)));
        ListTag list = tag.getList("blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.getCompound(i);
            ListTag p = b.getList("pos", 3);
            BlockState state = palette.get(b.getInt("state"));
            if (!state.is(Blocks.STRUCTURE_VOID)) blocks.add(new Placed(new BlockPos(p.getInt(0), p.getInt(1), p.getInt(2)), state));
        }
    }

    public Vec3i getSize() { return size; }

    /** The size after turning: a quarter turn swaps width and depth. */
    public Vec3i getSize(Rotation rotation) {
        return rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90
                ? new Vec3i(size.getZ(), size.getY(), size.getX()) : size;
    }

    /** Where to place the template's origin so that, once turned, its footprint starts at pos. */
    public BlockPos getZeroPositionWithTransform(BlockPos pos, Mirror mirror, Rotation rotation) {
        int sx = size.getX() - 1, sz = size.getZ() - 1;
        return switch (rotation) {
            case NONE -> pos;
            case CLOCKWISE_90 -> pos.offset(sz, 0, 0);
            case CLOCKWISE_180 -> pos.offset(sx, 0, sz);
            case COUNTERCLOCKWISE_90 -> pos.offset(0, 0, sx);
        };
    }

    /** Sets each block, turned about the origin, except those the settings' processors ignore. */
    public boolean placeInWorld(ServerLevel level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
                                RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (Placed b : blocks) {
            if (settings.ignores(b.state())) continue;
            BlockPos turned = settings.getRotation().rotate(b.pos());
            level.setBlock(origin.offset(turned.getX(), turned.getY(), turned.getZ()), b.state(), flags);
        }
        return true;
    }
}
