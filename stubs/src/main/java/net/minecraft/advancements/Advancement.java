// Stand-in for Minecraft's Advancement: a plain host for the mod, not the game.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.network.chat.Component;

/** The criteria an advancement needs, all of them, and the title it is announced with. */
public record Advancement(Set<String> criteria, Component title) {
}
