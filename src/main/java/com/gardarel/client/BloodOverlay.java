/*
 * HUD layer that draws a full-screen blood texture whose opacity rises as the local player's
 * sanity or health fraction drops. Each frame computes a target opacity from both values, eases
 * the stored alpha toward it using real elapsed time, and then stretches the texture over the
 * whole GUI with a slow pulse.
 */
package com.gardarel.client;

import com.gardarel.GardaRel;
import com.gardarel.registry.ModAttachments;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;

public class BloodOverlay implements LayeredDraw.Layer {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath(GardaRel.MOD_ID, "textures/gui/damage_blood.png");
    private static final int TEX_W = 600, TEX_H = 400;

    private float alpha = 0f;
    private long lastNanos = 0L;

    @Override
    public void render(GuiGraphics g, DeltaTracker tracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        long now = System.nanoTime();
        // The first frame uses a zero step, and the step is capped at 0.25 s so a stall or pause
        // cannot jump the alpha.
        float dt = lastNanos == 0L ? 0f : Math.min(0.25f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;

        double sanity = mc.player.getData(ModAttachments.SANITY);
        // Dividing by at least 1 keeps the fraction finite if max health is below 1.
        float hp = mc.player.getHealth() / Math.max(1f, mc.player.getMaxHealth());

        float target = 0f;

        // Sanity 30 gives 0.30 and sanity 0 gives 0.85; for example, sanity 15 gives strength 0.5
        // and a target of 0.575.
        if (sanity <= 30) {
            float strength = (float) ((30 - Math.max(0, sanity)) / 30.0);
            target = Math.max(target, 0.30f + 0.55f * strength);
        }
        // A health fraction of 0.2 gives intensity 0.5 and a target of 0.60. The larger of the two
        // targets wins.
        if (hp <= 0.40f) {
            float alive = Math.max(0f, hp);
            float intensity = (0.40f - alive) / 0.40f;
            target = Math.max(target, 0.30f + 0.60f * intensity);
        }

        // Alpha rises by 0.20 per second and falls twice as fast, so going from 0 to 0.575 takes
        // about 2.9 s.
        if (alpha < target) alpha = Math.min(target, alpha + dt * 0.20f);
        else                alpha = Math.max(target, alpha - dt * 0.40f);
        // Alpha is updated before this early return, so the fade keeps tracking time while the GUI
        // is hidden.
        if (alpha <= 0.004f || mc.options.hideGui) return;

        // The multiplier swings between 0.84 and 1.0 with a period of about 2.6 s.
        float pulse = 0.92f + 0.08f * (float) Math.sin((now / 1_000_000_000.0) * 2.4);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1f, 1f, 1f, Math.min(1f, alpha * pulse));

        g.blit(TEXTURE, 0, 0, g.guiWidth(), g.guiHeight(), 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);

        g.setColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }
}
