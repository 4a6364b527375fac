// Stand-in for Minecraft's Holder: a plain host for the mod, not the game.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    default boolean is(ResourceKey<T> key) { return false; }

    default boolean is(TagKey<T> tag) { return tag.contains(value()); }

    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A holder that knows its registry key. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override public boolean is(ResourceKey<T> other) { return key.equals(other); }
    }
}
