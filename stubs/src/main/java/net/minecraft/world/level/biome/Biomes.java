// Stand-in for Minecraft's Biomes: a plain host for the mod, not the game.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Only plains and desert exist here, unlike Minecraft's Biomes, which keys every vanilla biome.
 */
public final class Biomes {
    private static final ResourceKey<Registry<Biome>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("worldgen/biome"));
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> DESERT = key("desert");

    private Biomes() {}

    private static ResourceKey<Biome> key(String name) { return ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(name)); }
}
