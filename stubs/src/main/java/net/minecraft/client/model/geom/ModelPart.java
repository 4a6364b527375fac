// Stand-in for Minecraft's ModelPart: a plain host for the mod, not the game.
package net.minecraft.client.model.geom;

/** A baked model, known by the layer it came from. */
public record ModelPart(ModelLayerLocation layer) {
}
