// Stand-in for NeoForge's AttachmentType: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Data attached to an entity: its default, and whether it is saved, synced to the owner's client and kept on death. */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    private final Codec<T> serializer;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> b) {
        defaultValue = b.defaultValue; serializer = b.serializer; syncCodec = b.syncCodec; copyOnDeath = b.copyOnDeath;
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public T defaultValue() { return defaultValue.get(); }
    public Codec<T> serializer() { return serializer; }
    public StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec() { return syncCodec; }
    public boolean copyOnDeath() { return copyOnDeath; }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private Codec<T> serializer;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> syncCodec;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }

        public Builder<T> serialize(Codec<T> codec) { serializer = codec; return this; }
        public Builder<T> sync(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) { syncCodec = codec; return this; }
        /**
         * No serializer is needed first here; NeoForge's builder throws IllegalStateException if
         * copyOnDeath is called before serialize.
         */
        public Builder<T> copyOnDeath() { copyOnDeath = true; return this; }
        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
