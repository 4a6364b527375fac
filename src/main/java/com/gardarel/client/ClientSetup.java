/*
 * Registers, on the mod bus and on the client only, the Shadow entity's renderer and three GUI
 * layers drawn above all others: the blood overlay, the sanity HUD and a full-screen black fill.
 * The fill takes its opacity from ClientWorldState.fadeAlpha each frame, so the fade follows that
 * shared field without further wiring.
 */
package com.gardarel.client;

import com.gardarel.GardaRel;
import com.gardarel.registry.ModEntities;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

/** Registers the Shadow's renderer and the HUD layers. */
@EventBusSubscriber(modid = GardaRel.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    private ClientSetup() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.SHADOW.get(), ShadowRenderer::new);
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(GardaRel.MOD_ID, "blood"), new BloodOverlay());
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(GardaRel.MOD_ID, "sanity"), new SanityHud());
        // The false night's fade: the whole screen black at the clock's alpha.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(GardaRel.MOD_ID, "false_night_fade"), (g, delta) -> {
            // The alpha goes into the top byte of an ARGB colour. 0.5 rounds to 128, giving
            // 0x80000000, a half-dark black; 1 gives 255 << 24, which is 0xFF000000. Nothing is
            // drawn at 0.
            if (ClientWorldState.fadeAlpha > 0f)
                g.fill(0, 0, g.guiWidth(), g.guiHeight(), Math.round(ClientWorldState.fadeAlpha * 255f) << 24);
        });
    }
}
