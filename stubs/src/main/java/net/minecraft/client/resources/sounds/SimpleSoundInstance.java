// Stand-in for Minecraft's SimpleSoundInstance: a plain host for the mod, not the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** A sound played once: in the world at a place, or straight to the listener (UI). */
public record SimpleSoundInstance(ResourceLocation getLocation, float getVolume, float getPitch, boolean relative,
                                  double x, double y, double z) implements SoundInstance {
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation(), volume, pitch, true, 0, 0, 0);
    }
}
