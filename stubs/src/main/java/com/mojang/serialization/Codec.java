// Stand-in for DataFixerUpper's Codec: a plain host for the mod, not the library.
package com.mojang.serialization;

import java.util.function.Function;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;

/** Turns a value into saved data and back; the stand-in's codecs write NBT only. */
public interface Codec<T> {
    Codec<Double> DOUBLE = of(DoubleTag::valueOf, tag -> ((NumericTag) tag).getAsDouble());

    Tag encode(T value);

    T decode(Tag tag);

    static <T> Codec<T> of(Function<T, Tag> encoder, Function<Tag, T> decoder) {
        return new Codec<>() {
            @Override public Tag encode(T value) { return encoder.apply(value); }
            @Override public T decode(Tag tag) { return decoder.apply(tag); }
        };
    }
}
