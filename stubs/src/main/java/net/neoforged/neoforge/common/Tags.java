// Stand-in for NeoForge's Tags: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

public final class Tags {
    private Tags() {}

    public static final class Biomes {
        /** The stand-in's one biome is plains, so no biome is a member. */
        public static final TagKey<Biome> IS_DESERT = TagKey.create(ResourceLocation.fromNamespaceAndPath("c", "is_desert"));

        private Biomes() {}
    }
}
