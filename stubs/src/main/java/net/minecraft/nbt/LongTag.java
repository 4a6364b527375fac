// Stand-in for Minecraft's LongTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    private LongTag(long v) { super(v); }

    public static LongTag valueOf(long v) { return new LongTag(v); }

    @Override
    public byte getId() { return TAG_LONG; }
}
