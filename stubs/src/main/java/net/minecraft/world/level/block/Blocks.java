// Stand-in for Minecraft's Blocks: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block.Properties;

/** The blocks the mod and the example world use, registered under their vanilla ids, with their tags. */
public final class Blocks {
    public static final Block AIR = reg("air", new Block(Properties.of().noCollission().replaceable()));
    public static final Block STONE = reg("stone", new Block(Properties.of()), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block DEEPSLATE = reg("deepslate", new Block(Properties.of()), BlockTags.BASE_STONE_OVERWORLD);
    public static final Block BEDROCK = reg("bedrock", new Block(Properties.of()));
    public static final Block DIRT = reg("dirt", new Block(Properties.of()), BlockTags.DIRT);
    public static final Block GRASS_BLOCK = reg("grass_block", new Block(Properties.of()), BlockTags.DIRT);
    public static final Block GRAVEL = reg("gravel", new Block(Properties.of()));
    public static final Block SAND = reg("sand", new Block(Properties.of()), BlockTags.SAND);
    public static final Block CLAY = reg("clay", new Block(Properties.of()));
    public static final Block CALCITE = reg("calcite", new Block(Properties.of()));
    public static final Block DRIPSTONE_BLOCK = reg("dripstone_block", new Block(Properties.of()));
    public static final Block TERRACOTTA = reg("terracotta", new Block(Properties.of()), BlockTags.TERRACOTTA);
    public static final Block SNOW = reg("snow", new Block(Properties.of().noCollission().replaceable()));
    public static final Block SNOW_BLOCK = reg("snow_block", new Block(Properties.of()));
    public static final Block COBBLESTONE = reg("cobblestone", new Block(Properties.of()));
    public static final Block MOSSY_COBBLESTONE = reg("mossy_cobblestone", new Block(Properties.of()));
    public static final Block OBSIDIAN = reg("obsidian", new Block(Properties.of()));
    public static final Block NETHERRACK = reg("netherrack", new Block(Properties.of()));
    public static final Block HAY_BLOCK = reg("hay_block", new Block(Properties.of()));
    public static final Block WHITE_WOOL = reg("white_wool", new Block(Properties.of()));
    public static final Block OAK_PLANKS = reg("oak_planks", new Block(Properties.of()));
    /**
     * The oak log is a plain block here, without the axis property that Minecraft's log has.
     */
    public static final Block OAK_LOG = reg("oak_log", new Block(Properties.of()), BlockTags.LOGS);
    /**
     * These leaves lack the distance and persistent properties of Minecraft's leaves.
     */
    public static final Block OAK_LEAVES = reg("oak_leaves", new Block(Properties.of().leaves()));
    public static final Block GLASS = reg("glass", new Block(Properties.of().noOcclusion()));
    public static final Block GLASS_PANE = reg("glass_pane", new Block(Properties.of().notFull()));
    public static final Block OAK_DOOR = reg("oak_door", new DoorBlock(Properties.of().notFull()), BlockTags.DOORS, BlockTags.WOODEN_DOORS);
    public static final Block RED_BED = reg("red_bed", new BedBlock(Properties.of().notFull()), BlockTags.BEDS);
    /**
     * The chest, barrel, furnaces and smoker are plain blocks that keep no block entity here,
     * while Minecraft's versions store their contents in one.
     */
    public static final Block CHEST = reg("chest", new Block(Properties.of().notFull()));
    public static final Block BARREL = reg("barrel", new Block(Properties.of()));
    public static final Block CRAFTING_TABLE = reg("crafting_table", new Block(Properties.of()));
    public static final Block FURNACE = reg("furnace", new Block(Properties.of()));
    public static final Block BLAST_FURNACE = reg("blast_furnace", new Block(Properties.of()));
    public static final Block SMOKER = reg("smoker", new Block(Properties.of()));
    public static final Block JUKEBOX = reg("jukebox", new JukeboxBlock(Properties.of()));
    public static final Block OAK_SIGN = reg("oak_sign", new StandingSignBlock(Properties.of().noCollission()));
    public static final Block TORCH = reg("torch", new Block(Properties.of().noCollission().lightLevel(14)));
    public static final Block WALL_TORCH = reg("wall_torch", new WallTorchBlock(Properties.of().noCollission().lightLevel(14)));
    public static final Block SOUL_TORCH = reg("soul_torch", new Block(Properties.of().noCollission().lightLevel(10)));
    public static final Block SOUL_WALL_TORCH = reg("soul_wall_torch", new WallTorchBlock(Properties.of().noCollission().lightLevel(10)));
    public static final Block LANTERN = reg("lantern", new Block(Properties.of().notFull().lightLevel(15)));
    public static final Block SOUL_LANTERN = reg("soul_lantern", new Block(Properties.of().notFull().lightLevel(10)));
    public static final Block CAMPFIRE = reg("campfire", new Block(Properties.of().notFull().lightLevel(15)));
    public static final Block SOUL_CAMPFIRE = reg("soul_campfire", new Block(Properties.of().notFull().lightLevel(10)));
    public static final Block SOUL_SAND = reg("soul_sand", new Block(Properties.of()));
    public static final Block SOUL_SOIL = reg("soul_soil", new Block(Properties.of()));
    public static final Block SOUL_FIRE = reg("soul_fire", new Block(Properties.of().noCollission().replaceable().lightLevel(10)));
    public static final Block CARVED_PUMPKIN = reg("carved_pumpkin", new CarvedPumpkinBlock(Properties.of()));
    /**
     * Water and lava carry no level property here, unlike Minecraft's liquid blocks.
     */
    public static final Block WATER = reg("water", new Block(Properties.of().liquid("water")));
    public static final Block LAVA = reg("lava", new Block(Properties.of().liquid("lava").lightLevel(15)));
    /**
     * Wheat has no age property here, unlike Minecraft's crop block.
     */
    public static final Block WHEAT = reg("wheat", new CropBlock(Properties.of().noCollission()));
    public static final Block STRUCTURE_VOID = reg("structure_void", new Block(Properties.of().noCollission().replaceable()));

    private Blocks() {}

    @SafeVarargs
    private static Block reg(String id, Block block, TagKey<Block>... tags) {
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
        // Tags are filled in code at registration here, whereas Minecraft loads block tags from
        // data packs.
        for (TagKey<Block> tag : tags) tag.add(block);
        return block;
    }
}
