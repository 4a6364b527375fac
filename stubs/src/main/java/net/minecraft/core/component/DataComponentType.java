// Stand-in for Minecraft's DataComponentType: a plain host for the mod, not the game.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
