// Stand-in for Minecraft's Enemy: a plain host for the mod, not the game.
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}
