// Stand-in for Minecraft's StructurePlaceSettings: a plain host for the mod, not the game.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

public class StructurePlaceSettings {
    private Rotation rotation = Rotation.NONE;
    private final List<BlockIgnoreProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings setRotation(Rotation rotation) { this.rotation = rotation; return this; }
    /** Templates are placed unmirrored. */
    public StructurePlaceSettings setMirror(Mirror mirror) { return this; }
    /**
     * Only ignore processors are accepted here; the game takes any StructureProcessor, and those
     * can also change or replace blocks.
     */
    public StructurePlaceSettings addProcessor(BlockIgnoreProcessor processor) { processors.add(processor); return this; }
    public Rotation getRotation() { return rotation; }

    boolean ignores(BlockState state) {
        for (BlockIgnoreProcessor p : processors) if (p.ignores(state)) return true;
        return false;
    }
}
