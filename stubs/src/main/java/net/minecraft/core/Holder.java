// Stand-in for Minecraft's Holder (the real game is not available here): a registry entry's value, with its key when registered.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
