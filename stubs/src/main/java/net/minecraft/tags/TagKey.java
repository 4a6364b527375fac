// Stand-in for Minecraft's TagKey: a plain host for the mod, not the game.
package net.minecraft.tags;

import java.util.Collections;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

/** A named set; the stand-in fills its members in code where the game reads data packs. */
public final class TagKey<T> {
    private final ResourceLocation location;
    private final Set<T> members = Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    private TagKey(ResourceLocation location) { this.location = location; }

    public static <T> TagKey<T> create(ResourceLocation location) { return new TagKey<>(location); }

    public ResourceLocation location() { return location; }

    public boolean contains(Object value) { return members.contains(value); }

    @SafeVarargs
    public final void add(T... values) { members.addAll(java.util.List.of(values)); }

    @Override public String toString() { return "#" + location; }
}
