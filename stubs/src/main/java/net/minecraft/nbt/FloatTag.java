// Stand-in for Minecraft's FloatTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    private FloatTag(float v) { super(v); }

    public static FloatTag valueOf(float v) { return new FloatTag(v); }

    @Override
    public byte getId() { return TAG_FLOAT; }
}
