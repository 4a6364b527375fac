// Stand-in for Minecraft's ListTag: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** A list of tags of one type; the type is set by the first tag added (0 while empty). */
public final class ListTag implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    @Override
    public byte getId() { return TAG_LIST; }

    public int getElementType() { return type; }

    public int size() { return list.size(); }

    public boolean isEmpty() { return list.isEmpty(); }

    public boolean add(Tag tag) {
        if (!list.isEmpty() && tag.getId() != type)
            throw new UnsupportedOperationException("Tag type " + tag.getId() + " in a list of type " + type);
        type = tag.getId();
        return list.add(tag);
    }

    public Tag get(int i) { return list.get(i); }

    // Typed getters: a default value when out of range or of another type.
    private Tag at(int i) { return i >= 0 && i < list.size() ? list.get(i) : null; }

    public CompoundTag getCompound(int i) { return at(i) instanceof CompoundTag c ? c : new CompoundTag(); }

    public int getInt(int i) { return at(i) instanceof IntTag t ? t.getAsInt() : 0; }

    public double getDouble(int i) { return at(i) instanceof DoubleTag t ? t.getAsDouble() : 0; }

    public String getString(int i) { return at(i) instanceof StringTag t ? t.getAsString() : ""; }

    @Override
    public boolean equals(Object o) { return o instanceof ListTag l && list.equals(l.list); }

    @Override
    public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() { return list.stream().map(String::valueOf).collect(Collectors.joining(",", "[", "]")); }
}
