// Stand-in for Minecraft's MobCategory: a plain host for the mod, not the game.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER, CREATURE, AMBIENT, MISC
}
