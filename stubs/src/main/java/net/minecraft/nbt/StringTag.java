// Stand-in for Minecraft's StringTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

/** An immutable string tag. */
public final class StringTag implements Tag {
    private final String value;

    private StringTag(String v) { value = java.util.Objects.requireNonNull(v); }

    public static StringTag valueOf(String v) { return new StringTag(v); }

    public String getAsString() { return value; }

    @Override
    public byte getId() { return TAG_STRING; }

    @Override
    public boolean equals(Object o) { return o instanceof StringTag s && value.equals(s.value); }

    @Override
    public int hashCode() { return value.hashCode(); }

    @Override
    public String toString() { return quote(value); }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
