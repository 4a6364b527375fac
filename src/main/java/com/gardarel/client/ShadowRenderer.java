/*
 * Renders the shadow entity with the vanilla zombie humanoid model and no ground shadow, and
 * stretches it vertically. The texture is chosen on every render call from the entity's
 * `isHerobrine` flag, so a change to that flag shows up on the next frame without rebuilding the
 * renderer.
 */
package com.gardarel.client;

import com.gardarel.GardaRel;
import com.gardarel.entity.ShadowEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class ShadowRenderer extends HumanoidMobRenderer<ShadowEntity, HumanoidModel<ShadowEntity>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath(GardaRel.MOD_ID, "textures/entity/shadow.png");
    private static final ResourceLocation HEROBRINE =
            ResourceLocation.fromNamespaceAndPath(GardaRel.MOD_ID, "textures/entity/herobrine.png");

    public ShadowRenderer(EntityRendererProvider.Context context) {
        // Reusing the zombie model layer gives the standard humanoid geometry, and a zero shadow
        // radius means no ground shadow is drawn.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.ZOMBIE)), 0f);
    }

    @Override
    public ResourceLocation getTextureLocation(ShadowEntity entity) {
        return entity.isHerobrine() ? HEROBRINE : TEXTURE;
    }

    @Override
    protected void scale(ShadowEntity entity, PoseStack poseStack, float partialTickTime) {
        // The model is 12% taller while width and depth are unchanged.
        poseStack.scale(1.0f, 1.12f, 1.0f);
    }
}
