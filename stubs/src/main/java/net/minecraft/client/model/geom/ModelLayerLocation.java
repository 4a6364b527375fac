// Stand-in for Minecraft's ModelLayerLocation: a plain host for the mod, not the game.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
}
