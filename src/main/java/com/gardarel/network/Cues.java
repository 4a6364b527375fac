package com.gardarel.network;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Server-side helper that tells a single player's client to play a sound cue.
 */
public class Cues {
    /**
     * Only this player's client plays the cue; the client looks the sound up by its registry id.
     */
    public static void play(ServerPlayer player, DeferredHolder<SoundEvent, SoundEvent> sound, float volume) {
        PacketDistributor.sendToPlayer(player, new PlayCuePayload(sound.getId(), volume));
    }
}
