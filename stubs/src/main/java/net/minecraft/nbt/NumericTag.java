// Stand-in for Minecraft's NumericTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

/** An immutable number tag; the subclass fixes the type id. */
public abstract class NumericTag implements Tag {
    private final Number value;

    NumericTag(Number value) { this.value = value; }

    public byte getAsByte() { return value.byteValue(); }
    public short getAsShort() { return value.shortValue(); }
    public int getAsInt() { return value.intValue(); }
    public long getAsLong() { return value.longValue(); }
    public float getAsFloat() { return value.floatValue(); }
    public double getAsDouble() { return value.doubleValue(); }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value.equals(((NumericTag) o).value);
    }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { // SNBT suffix by type id: 1b, 1s, 1, 1L, 1.0f, 1.0d
        return value + " bs Lfd".substring(getId(), getId() + 1).trim();
    }
}
