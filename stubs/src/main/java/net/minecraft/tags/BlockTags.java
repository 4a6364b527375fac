// Stand-in for Minecraft's BlockTags: a plain host for the mod, not the game.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Members are added by Blocks as it creates them. */
public final class BlockTags {
    public static final TagKey<Block> BEDS = tag("beds");
    public static final TagKey<Block> DOORS = tag("doors");
    public static final TagKey<Block> WOODEN_DOORS = tag("wooden_doors");
    public static final TagKey<Block> LOGS = tag("logs");
    public static final TagKey<Block> BASE_STONE_OVERWORLD = tag("base_stone_overworld");
    public static final TagKey<Block> DIRT = tag("dirt");
    public static final TagKey<Block> SAND = tag("sand");
    public static final TagKey<Block> TERRACOTTA = tag("terracotta");
    public static final TagKey<Block> COAL_ORES = tag("coal_ores");
    public static final TagKey<Block> IRON_ORES = tag("iron_ores");
    public static final TagKey<Block> COPPER_ORES = tag("copper_ores");
    public static final TagKey<Block> GOLD_ORES = tag("gold_ores");
    public static final TagKey<Block> REDSTONE_ORES = tag("redstone_ores");
    public static final TagKey<Block> LAPIS_ORES = tag("lapis_ores");
    public static final TagKey<Block> DIAMOND_ORES = tag("diamond_ores");
    public static final TagKey<Block> EMERALD_ORES = tag("emerald_ores");

    private BlockTags() {}

    /**
     * The key holds no registry here, unlike the game's TagKey.create, which also takes the block
     * registry key.
     */
    private static TagKey<Block> tag(String name) { return TagKey.create(ResourceLocation.withDefaultNamespace(name)); }
}
