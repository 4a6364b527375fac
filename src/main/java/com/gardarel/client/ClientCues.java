package com.gardarel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** Plays a sound cue sent by the server, on this client alone. */
public final class ClientCues {
    private ClientCues() {}

    public static void play(ResourceLocation sound, float volume) {
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(BuiltInRegistries.SOUND_EVENT.get(sound), 1.0F, volume));
    }
}
