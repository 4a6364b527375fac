// Stand-in for Blaze3D's PoseStack: a plain host for the mod, not the game.
package com.mojang.blaze3d.vertex;

/** The current transform; the stand-in keeps its scale. */
public class PoseStack {
    private float sx = 1, sy = 1, sz = 1;

    public void scale(float x, float y, float z) { sx *= x; sy *= y; sz *= z; }

    @Override public String toString() { return String.format("%.2f x %.2f x %.2f", sx, sy, sz); }
}
