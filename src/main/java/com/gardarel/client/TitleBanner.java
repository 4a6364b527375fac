/*
 * Draws a banner image centred above the title screen's own rendering once that screen has
 * finished drawing. It fades in once per client session: the first title screen shown starts the
 * timer, and after the fade completes every later title screen shows the banner at full opacity
 * immediately.
 */
package com.gardarel.client;

import com.gardarel.GardaRel;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = GardaRel.MOD_ID, value = Dist.CLIENT)
public final class TitleBanner {

    private static final ResourceLocation BANNER =
            ResourceLocation.fromNamespaceAndPath(GardaRel.MOD_ID, "textures/gui/title/memories_edition.png");

    private static final int WIDTH = 256, HEIGHT = 16;
    /**
     * This holds the millisecond timestamp of the first title render, and 0 means the banner has
     * not been shown yet.
     */
    private static long firstShown = 0L;
    private static boolean fadeDone = false;
    private TitleBanner() {}

    @SubscribeEvent
    public static void onTitleRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof TitleScreen screen)) return;

        float alpha = 1f;
        if (!fadeDone) {
            if (firstShown == 0L) firstShown = Util.getMillis();
            long elapsed = Util.getMillis() - firstShown;
            // The banner stays invisible for the first second and then fades in linearly over the
            // next; for example, 1500 ms elapsed gives alpha 0.5.
            alpha = Mth.clamp((elapsed - 1000L) / 1000f, 0f, 1f);
            // The flag is set only after 2.2 s, which is past the point where alpha reaches 1, so
            // the fade is never cut short.
            if (elapsed > 2200L) fadeDone = true;
        }
        if (alpha <= 0f) return;

        GuiGraphics g = event.getGuiGraphics();
        int x = screen.width / 2 - WIDTH / 2;
        int y = 68;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1f, 1f, 1f, alpha);
        g.blit(BANNER, x, y, 0, 0, WIDTH, HEIGHT, WIDTH, HEIGHT);
        // Color and blend are reset so later GUI drawing is not tinted or blended.
        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }
}
