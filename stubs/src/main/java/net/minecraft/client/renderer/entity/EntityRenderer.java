// Stand-in for Minecraft's EntityRenderer: a plain host for the mod, not the game.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context, float shadowRadius) { this.shadowRadius = shadowRadius; }

    public abstract ResourceLocation getTextureLocation(T entity);

    /** Draws the entity: the stand-in only applies the transform. */
    public void render(T entity, float partialTick, PoseStack poseStack) {}
}
