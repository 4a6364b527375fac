// Stand-in for the common part of Minecraft's array tags: a plain re-implementation for the mod's host, not the game.
package net.minecraft.nbt;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;

/** An array tag; it holds the given array itself, not a copy. */
abstract class ArrayTag implements Tag {
    final Object value;
    private final String prefix, suffix; // for toString, as in [I;1,2]

    ArrayTag(Object value, String prefix, String suffix) {
        this.value = Objects.requireNonNull(value);
        this.prefix = prefix;
        this.suffix = suffix;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.deepEquals(value, ((ArrayTag) o).value);
    }

    @Override
    public int hashCode() { return Arrays.deepHashCode(new Object[] {value}); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[").append(prefix).append(';');
        for (int i = 0; i < Array.getLength(value); i++) b.append(i == 0 ? "" : ",").append(Array.get(value, i)).append(suffix);
        return b.append(']').toString();
    }
}
