// Stand-in for Minecraft's Property: a plain host for the mod, not the game.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block state property with its allowed values; the first is the default. */
public class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) { this.name = name; this.values = values; }

    public String getName() { return name; }
    public List<T> getPossibleValues() { return values; }

    public String getName(T value) {
        return value instanceof Enum<?> e ? e.name().toLowerCase(java.util.Locale.ROOT) : String.valueOf(value);
    }

    /** The value written as text (as in a structure palette), or null when it is not one of this property's. */
    public T getValue(String text) {
        for (T v : values) if (getName(v).equals(text)) return v;
        return null;
    }
}
