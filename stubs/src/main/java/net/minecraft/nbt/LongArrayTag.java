// Stand-in for Minecraft's LongArrayTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

/** A long[] tag. */
public final class LongArrayTag extends ArrayTag {
    public LongArrayTag(long[] value) { super(value, "L", "L"); }

    public long[] getAsLongArray() { return (long[]) value; }

    @Override
    public byte getId() { return TAG_LONG_ARRAY; }
}
