// Stand-in for Minecraft's SoundType: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public record SoundType(SoundEvent getBreakSound, SoundEvent getStepSound) {
    public static final SoundType STONE = new SoundType(SoundEvents.STONE_BREAK, SoundEvents.STONE_STEP);
    public static final SoundType GRAVEL = new SoundType(SoundEvents.STONE_BREAK, SoundEvents.GRAVEL_STEP);
    public static final SoundType DEEPSLATE = new SoundType(SoundEvents.DEEPSLATE_BREAK, SoundEvents.DEEPSLATE_STEP);
}
