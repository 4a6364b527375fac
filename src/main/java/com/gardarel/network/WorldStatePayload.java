/*
 * Carries a fog flag and three false-night tick values from server to client in one packet,
 * identified by TYPE and encoded by CODEC.
 */
package com.gardarel.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record WorldStatePayload(boolean fog, long fnStartGame, long fnEndGame, long fnFakeStart) implements CustomPacketPayload {

    public static final Type<WorldStatePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("lost_memory", "world_state"));

    /**
     * Write order here must match the record's component order. VAR_LONG keeps small non-negative
     * ticks short, e.g. 24000 takes 3 bytes, while any negative value takes the full 10.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WorldStatePayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, WorldStatePayload::fog,
                    ByteBufCodecs.VAR_LONG, WorldStatePayload::fnStartGame,
                    ByteBufCodecs.VAR_LONG, WorldStatePayload::fnEndGame,
                    ByteBufCodecs.VAR_LONG, WorldStatePayload::fnFakeStart,
                    WorldStatePayload::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
