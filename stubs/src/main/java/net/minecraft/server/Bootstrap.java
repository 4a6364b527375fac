// Stand-in for Minecraft's bootstrap: a plain host for the mod, not the game.
package net.minecraft.server;

import java.lang.invoke.MethodHandles;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/** Fills the built-in registries once, before mods load and any world is read. */
public final class Bootstrap {
    private Bootstrap() {}

    public static void bootStrap() {
        try {
            for (Class<?> c : new Class<?>[] {SoundEvents.class, Blocks.class, Items.class, EntityType.class}) {
                MethodHandles.lookup().ensureInitialized(c);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
