// Stand-in for Blaze3D's RenderSystem: a plain host for the mod, not the game.
package com.mojang.blaze3d.systems;

/** Blend state; the stand-in draws into a record, where the tint's alpha is kept instead. */
public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
}
