// Stand-in for Minecraft's CompoundTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;

/** Named tags, kept in insertion order. Getters give a default when the key is missing or of another type. */
public final class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() { return TAG_COMPOUND; }

    public Tag put(String key, Tag tag) {
        return tags.put(Objects.requireNonNull(key), Objects.requireNonNull(tag, key));
    }

    public void putByte(String key, byte v) { put(key, ByteTag.valueOf(v)); }
    public void putBoolean(String key, boolean v) { putByte(key, (byte) (v ? 1 : 0)); }
    public void putInt(String key, int v) { put(key, IntTag.valueOf(v)); }
    public void putLong(String key, long v) { put(key, LongTag.valueOf(v)); }
    public void putFloat(String key, float v) { put(key, FloatTag.valueOf(v)); }
    public void putDouble(String key, double v) { put(key, DoubleTag.valueOf(v)); }
    public void putString(String key, String v) { put(key, StringTag.valueOf(v)); }
    public void putLongArray(String key, long[] v) { put(key, new LongArrayTag(v)); }

    public Tag get(String key) { return tags.get(key); }

    public boolean contains(String key) { return tags.containsKey(key); }

    /** True if the key holds a tag of the type; type 99 matches any number. */
    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        return t != null && (t.getId() == type || type == TAG_ANY_NUMERIC && t instanceof NumericTag);
    }

    // Number getters convert from any number type, as the game does.
    private NumericTag num(String key) { return tags.get(key) instanceof NumericTag n ? n : IntTag.valueOf(0); }
    public byte getByte(String key) { return num(key).getAsByte(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }
    public int getInt(String key) { return num(key).getAsInt(); }
    public long getLong(String key) { return num(key).getAsLong(); }
    public float getFloat(String key) { return num(key).getAsFloat(); }
    public double getDouble(String key) { return num(key).getAsDouble(); }

    public String getString(String key) { return tags.get(key) instanceof StringTag t ? t.getAsString() : ""; }
    public CompoundTag getCompound(String key) { return tags.get(key) instanceof CompoundTag t ? t : new CompoundTag(); }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag t ? t.getAsLongArray() : new long[0];
    }

    /** The list at the key; an empty new list if missing or of another element type (an empty list matches any). */
    public ListTag getList(String key, int elementType) {
        Tag t = tags.get(key);
        return t instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType) ? l : new ListTag();
    }

    public Set<String> getAllKeys() { return tags.keySet(); }

    public void remove(String key) { tags.remove(key); }

    public boolean isEmpty() { return tags.isEmpty(); }

    /** A deep copy. */
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.put(k, deepCopy(v)));
        return c;
    }

    private static Tag deepCopy(Tag t) {
        if (t instanceof CompoundTag c) return c.copy();
        if (t instanceof ByteArrayTag a) return new ByteArrayTag(a.getAsByteArray().clone());
        if (t instanceof IntArrayTag a) return new IntArrayTag(a.getAsIntArray().clone());
        if (t instanceof LongArrayTag a) return new LongArrayTag(a.getAsLongArray().clone());
        if (!(t instanceof ListTag l)) return t; // numbers and strings are immutable
        ListTag r = new ListTag();
        for (int i = 0; i < l.size(); i++) r.add(deepCopy(l.get(i)));
        return r;
    }

    @Override
    public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }

    @Override
    public int hashCode() { return tags.hashCode(); }

    @Override
    public String toString() {
        StringJoiner j = new StringJoiner(",", "{", "}");
        tags.forEach((k, v) -> j.add((k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.quote(k)) + ":" + v));
        return j.toString();
    }
}
