/*
 * HUD layer that draws a labelled sanity bar near the bottom-left of the screen. It reads the
 * player's sanity attachment, where 100 fills the bar.
 */
package com.gardarel.client;

import com.gardarel.registry.ModAttachments;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;

public class SanityHud implements LayeredDraw.Layer {

    @Override
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        double sanity = mc.player.getData(ModAttachments.SANITY);

        int barW = 62;
        int barH = 5;
        int x = 10;
        int y = graphics.guiHeight() - 24;

        graphics.drawString(mc.font, "Sanity", x, y - 10, 0xFF777777, false);
        graphics.fill(x - 1, y - 1, x + barW + 1, y + barH + 1, 0xAA000000);

        // A sanity of 50 fills 31 of the 62 pixels, and negative values draw an empty bar.
        int fill = (int) Math.round(barW * Math.max(0, sanity) / 100.0);
        // The bar is grey above 60, brown from above 30 to 60, and red at 30 or below.
        int color = sanity > 60 ? 0xFFB8B8B8 : sanity > 30 ? 0xFF8A6A3A : 0xFF7A1F1F;
        graphics.fill(x, y, x + fill, y + barH, color);
    }
}
