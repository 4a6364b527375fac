// Stand-in for Minecraft's Registry: a plain host for the mod, not the game.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Entries by id, in registration order. */
public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> idOf = new java.util.IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public static <T, V extends T> V register(Registry<T> registry, ResourceLocation id, V value) {
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        registry.byId.put(id, value);
        registry.idOf.put(value, id);
        return value;
    }

    /**
     * Gives null for an unknown id, while the game's block and item registries return their
     * default entry instead.
     */
    public T get(ResourceLocation id) { return byId.get(id); }
    public ResourceLocation getKey(T value) { return idOf.get(value); }
    public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    public Set<ResourceLocation> keySet() { return byId.keySet(); }

    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = idOf.get(value);
        return id == null ? Holder.direct(value) : new Holder.Reference<>(ResourceKey.create(key, id), value);
    }
}
