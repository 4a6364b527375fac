// Stand-in for Minecraft's AdvancementHolder: a plain host for the mod, not the game.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Advancement value) {
}
