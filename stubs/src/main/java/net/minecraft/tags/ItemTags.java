// Stand-in for Minecraft's ItemTags: a plain host for the mod, not the game.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Members are added by Items as it creates them. */
public final class ItemTags {
    public static final TagKey<Item> SWORDS = TagKey.create(ResourceLocation.withDefaultNamespace("swords"));
    public static final TagKey<Item> PICKAXES = TagKey.create(ResourceLocation.withDefaultNamespace("pickaxes"));

    private ItemTags() {}
}
