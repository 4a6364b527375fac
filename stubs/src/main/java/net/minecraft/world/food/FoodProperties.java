// Stand-in for Minecraft's FoodProperties: a plain host for the mod, not the game.
package net.minecraft.world.food;

/** Hunger points and saturation a food restores. */
public record FoodProperties(int nutrition, float saturation) {
}
