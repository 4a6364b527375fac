// Stand-in for Minecraft's ByteArrayTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

/** A byte[] tag. */
public final class ByteArrayTag extends ArrayTag {
    public ByteArrayTag(byte[] value) { super(value, "B", "b"); }

    public byte[] getAsByteArray() { return (byte[]) value; }

    @Override
    public byte getId() { return TAG_BYTE_ARRAY; }
}
