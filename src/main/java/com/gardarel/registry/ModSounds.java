/*
 * Registers the mod's sound events through one helper that builds each event's id from its
 * register name, and records by hand how long the looped and ambience sounds last in ticks. The
 * lengths are constants, not read from the audio, so they must change whenever a sound file is
 * replaced with one of a different length.
 */
package com.gardarel.registry;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sound events of the mod, plus the lengths in ticks of the sounds that are looped.
 */
public class ModSounds {
    /**
     * Declared before every reg call because static fields initialize in order; placed after them,
     * reg would see a null register.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "lost_memory");

    // createVariableRangeEvent = no fixed attenuation range.
    private static DeferredHolder<SoundEvent, SoundEvent> reg(String name) {
        // Register key and event id are the same, e.g. reg("sfx.knock") gives
        // lost_memory:sfx.knock, which is also the key the client looks up in the sounds
        // definitions.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("lost_memory", name)));
    }

    // --- Ambience ---
    public static final DeferredHolder<SoundEvent, SoundEvent> AMB_EERIE = reg("ambience.eerie");
    /**
     * Each ambience holder needs a matching Cue in AMBIENCE to carry its length.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AMB_TENSION = reg("ambience.tension");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMB_SPOOKY_A = reg("ambience.spooky_a");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMB_SPOOKY_B = reg("ambience.spooky_b");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMB_BACKGROUND = reg("ambience.background");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMB_THRILLER = reg("ambience.thriller");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMB_CINEMATIC = reg("ambience.cinematic");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMB_SUSPENSE = reg("ambience.suspense");
    public static final DeferredHolder<SoundEvent, SoundEvent> AMB_CREEPY = reg("ambience.creepy");

    // --- One-shot effects ---
    public static final DeferredHolder<SoundEvent, SoundEvent> HEARTBEAT = reg("sfx.heartbeat");
    public static final DeferredHolder<SoundEvent, SoundEvent> WARNING = reg("sfx.warning");
    public static final DeferredHolder<SoundEvent, SoundEvent> JUMPSCARE = reg("sfx.jumpscare");
    public static final DeferredHolder<SoundEvent, SoundEvent> HEARTBEAT_SHORT = reg("sfx.heartbeat_short");
    public static final DeferredHolder<SoundEvent, SoundEvent> STATIC = reg("sfx.static");

    /**
     * Of these four, only FOOTSTEPS and KNOCK have a length constant.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FOOTSTEPS = reg("sfx.footsteps");
    public static final DeferredHolder<SoundEvent, SoundEvent> GRAVEL     = reg("sfx.gravel");
    public static final DeferredHolder<SoundEvent, SoundEvent> STONE_MOVE = reg("sfx.stone_move");
    public static final DeferredHolder<SoundEvent, SoundEvent> KNOCK      = reg("sfx.knock");
    // Lengths of looped effects, in ticks.
    public static final int FOOTSTEPS_TICKS = 120;
    /**
     * At 20 ticks per second, 120 ticks is 6 seconds and 118 is 5.9 seconds.
     */
    public static final int KNOCK_TICKS = 118;
    /**
     * 428 ticks is 21.4 seconds; HEARTBEAT_SHORT has no length of its own.
     */
    public static final int HEARTBEAT_TICKS = 428;

    /** A sound and its length, in ticks. */
    public record Cue(DeferredHolder<SoundEvent, SoundEvent> sound, int ticks) {}

    /**
     * The ambience sounds, each with its length in ticks.
     */
    public static final List<Cue> AMBIENCE = List.of(
            new Cue(AMB_EERIE, 1824), new Cue(AMB_TENSION, 2744),
            new Cue(AMB_SPOOKY_A, 952), new Cue(AMB_SPOOKY_B, 3888),
            new Cue(AMB_BACKGROUND, 2096), new Cue(AMB_THRILLER, 242),
            new Cue(AMB_CINEMATIC, 302), new Cue(AMB_SUSPENSE, 154),
            new Cue(AMB_CREEPY, 304));
}
