// Stand-in for Minecraft's DoubleTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    private DoubleTag(double v) { super(v); }

    public static DoubleTag valueOf(double v) { return new DoubleTag(v); }

    @Override
    public byte getId() { return TAG_DOUBLE; }
}
