// Stand-in for Minecraft's ShortTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    private ShortTag(short v) { super(v); }

    public static ShortTag valueOf(short v) { return new ShortTag(v); }

    @Override
    public byte getId() { return TAG_SHORT; }
}
