// Stand-in for Blaze3D's RenderSystem: a plain host for the mod, not the game.
package com.mojang.blaze3d.systems;

/** Blend state; the stand-in draws into a record, so only whether blending is on is kept. */
public final class RenderSystem {
    private static boolean blend;

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }
    public static void disableBlend() { blend = false; }
    public static void defaultBlendFunc() {}
    public static boolean isBlending() { return blend; }
}
