/*
 * Declares a per-holder sanity value as a NeoForge data attachment, created lazily through a
 * deferred register.
 */
package com.gardarel.registry;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "lost_memory");

    /**
     * A holder without the attachment reads 100.0. The value is saved and synced as a double and
     * carried over to the new player on death.
     */
    public static final Supplier<AttachmentType<Double>> SANITY =
            ATTACHMENT_TYPES.register("sanity", () -> AttachmentType.builder(() -> 100.0)
                    .serialize(Codec.DOUBLE)
                    .sync(ByteBufCodecs.DOUBLE)
                    .copyOnDeath()
                    .build());
}
