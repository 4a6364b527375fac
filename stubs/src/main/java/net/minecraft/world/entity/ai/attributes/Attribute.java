// Stand-in for Minecraft's Attribute: a plain host for the mod, not the game.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String name, double defaultValue) {
}
