// Stand-in for Minecraft's FluidState: a plain host for the mod, not the game.
package net.minecraft.world.level.material;

/** The fluid in a block: none, water or lava. */
public record FluidState(String fluid) {
    public static final FluidState EMPTY = new FluidState("empty");

    public boolean isEmpty() { return this == EMPTY; }
}
