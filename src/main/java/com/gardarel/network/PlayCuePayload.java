/*
 * Carries one sound's registry id and a volume from server to client; TYPE names the packet on the
 * wire and CODEC converts it to bytes and back.
 */
package com.gardarel.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server -> client: play a sound at the given volume. */
public record PlayCuePayload(ResourceLocation sound, float volume) implements CustomPacketPayload {

    public static final Type<PlayCuePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lost_memory", "play_cue"));

    /**
     * Fields are written in this order, id then a 4-byte float, and read back into the constructor
     * in record order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayCuePayload> CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, PlayCuePayload::sound,
                    ByteBufCodecs.FLOAT, PlayCuePayload::volume,
                    PlayCuePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
