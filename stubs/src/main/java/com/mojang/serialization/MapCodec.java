// Stand-in for Mojang's MapCodec (the real DataFixerUpper is not available here): reads/writes a value as fields of a CompoundTag.
package com.mojang.serialization;

import net.minecraft.nbt.CompoundTag;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Failure carries no error message, unlike DataFixerUpper's DataResult.
 */
public interface MapCodec<T> {
    /** Empty when the tag does not hold a valid value. */
    Optional<T> decode(CompoundTag tag);

    /** Writes the value's fields into the given tag. */
    void encode(T value, CompoundTag tag);

    static <T> MapCodec<T> of(BiConsumer<T, CompoundTag> encoder, Function<CompoundTag, Optional<T>> decoder) {
        return new MapCodec<>() {
            @Override
            public Optional<T> decode(CompoundTag tag) {
                return decoder.apply(tag);
            }

            @Override
            public void encode(T value, CompoundTag tag) {
                encoder.accept(value, tag);
            }
        };
    }
}
