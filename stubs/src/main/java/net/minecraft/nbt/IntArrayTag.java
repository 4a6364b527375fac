// Stand-in for Minecraft's IntArrayTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

/** An int[] tag. */
public final class IntArrayTag extends ArrayTag {
    public IntArrayTag(int[] value) { super(value, "I", ""); }

    public int[] getAsIntArray() { return (int[]) value; }

    @Override
    public byte getId() { return TAG_INT_ARRAY; }
}
