/*
 * Registers the two server-to-client payloads when NeoForge collects payload handlers. Each
 * payload type is wired to the client code that consumes it: cue payloads reach ClientCues.play,
 * and world-state payloads reach ClientWorldState.apply.
 */
package com.gardarel.network;

import com.gardarel.client.ClientCues;
import com.gardarel.client.ClientWorldState;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "lost_memory", bus = EventBusSubscriber.Bus.MOD)
public class ModNetwork {
    @SubscribeEvent
    public static void register(final RegisterPayloadHandlersEvent event) {
        // Both sides register under this version string, so it should change whenever a payload's
        // wire format does.
        PayloadRegistrar registrar = event.registrar("1");
        // enqueueWork hands each call to the client's main thread.
        registrar.playToClient(
                PlayCuePayload.TYPE,
                PlayCuePayload.CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        ClientCues.play(payload.sound(), payload.volume()))
        );
        registrar.playToClient(
                WorldStatePayload.TYPE,
                WorldStatePayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientWorldState.apply(payload))
        );
    }
}
