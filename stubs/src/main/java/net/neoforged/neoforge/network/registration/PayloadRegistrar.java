// Stand-in for NeoForge's PayloadRegistrar: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Records each payload type the server may send, with its codec and the client's handler. */
public class PayloadRegistrar {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, String version,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Registration<?>> PLAY_TO_CLIENT = new HashMap<>();

    private final String version;

    public PayloadRegistrar(String version) { this.version = version; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        if (PLAY_TO_CLIENT.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " is already registered");
        PLAY_TO_CLIENT.put(type.id(), new Registration<>(type, version, codec, handler));
        return this;
    }

    /**
     * This static lookup by id is the stub's own, since NeoForge's PayloadRegistrar offers no such
     * method, and here every registrar instance shares the one static map.
     */
    public static Registration<?> playToClient(ResourceLocation id) {
        Registration<?> r = PLAY_TO_CLIENT.get(id);
        if (r == null) throw new IllegalStateException("Attempted to send an unregistered payload: " + id);
        return r;
    }
}
