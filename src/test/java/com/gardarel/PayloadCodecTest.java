/*
 * Checks the wire layout of the two network payloads. Each test encodes a payload into a fresh
 * buffer, reads raw bytes at fixed offsets or counts them, and then decodes the same buffer back
 * to an equal payload.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gardarel.network.PlayCuePayload;
import com.gardarel.network.WorldStatePayload;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The two payloads' wire formats. */
class PayloadCodecTest {

    @Test
    void cueIsTheSoundIdThenTheVolume() {
        PlayCuePayload cue = new PlayCuePayload(ResourceLocation.fromNamespaceAndPath("lost_memory", "sfx.static"), 0.7f);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        PlayCuePayload.CODEC.encode(buf, cue);
        // The prefix 22 is the UTF-8 length of "lost_memory:sfx.static" (11 + 1 + 10). The string
        // fills bytes 1 to 22, so the float starts at byte 23.
        assertEquals(22, buf.getByte(0));
        assertEquals("lost_memory:sfx.static", buf.toString(1, 22, StandardCharsets.UTF_8));
        assertEquals(0.7f, buf.getFloat(23));
        assertEquals(cue, PlayCuePayload.CODEC.decode(buf));
    }

    @Test
    void worldStateRoundTripsAndANegativeTimeTakesTenBytes() {
        WorldStatePayload state = new WorldStatePayload(true, -5L, 123_456_789L, 17_500L);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        WorldStatePayload.CODEC.encode(buf, state);
        // Besides the 1-byte flag and the ten bytes for -5, 123,456,789 (27 bits) takes four 7-bit
        // groups and 17,500 (15 bits) takes three.
        assertEquals(1 + 10 + 4 + 3, buf.readableBytes());
        assertEquals(state, WorldStatePayload.CODEC.decode(buf));
    }
}
