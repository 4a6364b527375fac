// Stand-in for Minecraft's GuiGraphics: a plain host for the mod, not the game.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** Records what is drawn into the GUI (fills, text, textures with their tint), instead of drawing it. */
public class GuiGraphics {
    private final int width, height;
    private final List<String> drawn = new ArrayList<>();
    private float r = 1, g = 1, b = 1, a = 1;

    public GuiGraphics(int width, int height) { this.width = width; this.height = height; }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }
    public List<String> drawn() { return drawn; }

    public void setColor(float r, float g, float b, float a) { this.r = r; this.g = g; this.b = b; this.a = a; }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d to %d,%d colour #%08X", x1, y1, x2, y2, color));
    }

    /**
     * The drop shadow flag is ignored; the game draws a shadow when it is true.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(String.format("text \"%s\" at %d,%d colour #%08X", text, x, y, color));
        return x + font.width(text);
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        // Missing textures are flagged in the record; the game draws its missing-texture pattern
        // instead.
        boolean found = Minecraft.getInstance().hasTexture(texture);
        drawn.add(String.format("texture %s at %d,%d size %dx%d tint %.2f,%.2f,%.2f alpha %.2f%s",
                texture, x, y, width, height, r, g, b, a, found ? "" : " (MISSING TEXTURE)"));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }
}
