// Stand-in for Minecraft's LivingEntityRenderer: a plain host for the mod, not the game.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends HumanoidModel<T>> extends EntityRenderer<T> {
    protected final M model;

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, shadowRadius);
        this.model = model;
    }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {}

    /**
     * Only calls scale, while the game's renderer also poses and draws the model and its layers.
     */
    @Override public void render(T entity, float partialTick, PoseStack poseStack) { scale(entity, poseStack, partialTick); }
}
