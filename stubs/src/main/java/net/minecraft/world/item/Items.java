// Stand-in for Minecraft's Items: a plain host for the mod, not the game.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.food.FoodProperties;

/** The items the mod and the example use, under their vanilla ids, with the game's food values. */
public final class Items {
    public static final Item AIR = reg("air", null, false);
    public static final Item PAPER = reg("paper", null, false);
    public static final Item BOOK = reg("book", null, false);
    public static final Item WRITTEN_BOOK = reg("written_book", null, false);
    public static final Item WRITABLE_BOOK = reg("writable_book", null, false);
    public static final Item ENCHANTED_BOOK = reg("enchanted_book", null, false);
    public static final Item MUSIC_DISC_11 = reg("music_disc_11", null, true);
    public static final Item MUSIC_DISC_5 = reg("music_disc_5", null, true);
    public static final Item MUSIC_DISC_CAT = reg("music_disc_cat", null, true);
    public static final Item BREAD = reg("bread", new FoodProperties(5, 6.0f), false);
    public static final Item COOKED_BEEF = reg("cooked_beef", new FoodProperties(8, 12.8f), false);
    public static final Item BEEF = reg("beef", new FoodProperties(3, 1.8f), false);
    public static final Item GOLDEN_CARROT = reg("golden_carrot", new FoodProperties(6, 14.4f), false);
    public static final Item CHICKEN = reg("chicken", new FoodProperties(2, 1.2f), false);
    /**
     * Food here carries only nutrition and saturation, so rotten flesh, spider eyes, poisonous
     * potatoes, pufferfish and raw chicken give none of the status effects they can give in
     * Minecraft.
     */
    public static final Item ROTTEN_FLESH = reg("rotten_flesh", new FoodProperties(4, 0.8f), false);
    public static final Item SPIDER_EYE = reg("spider_eye", new FoodProperties(2, 3.2f), false);
    public static final Item POISONOUS_POTATO = reg("poisonous_potato", new FoodProperties(2, 1.2f), false);
    public static final Item PUFFERFISH = reg("pufferfish", new FoodProperties(1, 0.2f), false);
    public static final Item WHEAT = reg("wheat", null, false);
    public static final Item EMERALD = reg("emerald", null, false);
    public static final Item IRON_SWORD = reg("iron_sword", null, false, ItemTags.SWORDS);
    public static final Item WOODEN_SWORD = reg("wooden_sword", null, false, ItemTags.SWORDS);
    public static final Item IRON_PICKAXE = reg("iron_pickaxe", null, false, ItemTags.PICKAXES);
    public static final Item WOODEN_PICKAXE = reg("wooden_pickaxe", null, false, ItemTags.PICKAXES);
    public static final Item TORCH = reg("torch", null, false);

    private Items() {}

    @SafeVarargs
    private static Item reg(String id, FoodProperties food, boolean disc, TagKey<Item>... tags) {
        Item item = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), new Item(food, disc));
        // Tag membership is fixed at registration, unlike Minecraft, where item tags such as
        // swords are loaded from data packs.
        for (TagKey<Item> tag : tags) tag.add(item);
        return item;
    }
}
