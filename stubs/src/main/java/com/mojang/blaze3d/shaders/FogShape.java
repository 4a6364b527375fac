// Stand-in for Blaze3D's FogShape: a plain host for the mod, not the game.
package com.mojang.blaze3d.shaders;

public enum FogShape {
    SPHERE, CYLINDER
}
