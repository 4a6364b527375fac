// Stand-in for NeoForge's PacketDistributor: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Encodes payloads with their registered codec and sends the bytes down players' connections. */
public final class PacketDistributor {
    /** A payload on the wire: its registration and its encoded bytes. */
    public record Encoded(PayloadRegistrar.Registration<?> registration, ByteBuf data) {}

    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(List.of(player), payload);
        for (CustomPacketPayload p : payloads) send(List.of(player), p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        List<ServerPlayer> players = List.copyOf(ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayers());
        send(players, payload);
        for (CustomPacketPayload p : payloads) send(players, p);
    }

    @SuppressWarnings("unchecked")
    private static void send(List<ServerPlayer> players, CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.playToClient(payload.type().id());
        for (ServerPlayer player : players) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
            ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) reg.codec()).encode(buf, payload);
            // The notice carrying the payload id and encoded byte count is this stub's own step,
            // and NeoForge's sender makes no such per-player call.
            player.notice("payload: " + payload.type().id() + " (" + buf.readableBytes() + " bytes)");
            player.connection.deliver(new Encoded(reg, buf));
        }
    }
}
