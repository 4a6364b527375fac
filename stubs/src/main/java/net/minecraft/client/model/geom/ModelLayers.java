// Stand-in for Minecraft's ModelLayers: a plain host for the mod, not the game.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation ZOMBIE = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("zombie"), "main");

    private ModelLayers() {}
}
