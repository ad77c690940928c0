// Stand-in for Minecraft's ValueInput (the real game is not available here): typed reads of saved
// data with defaults.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.MapCodec;

public interface ValueInput {
    Optional<Integer> getInt(String key);

    int getIntOr(String key, int fallback);

    Optional<Long> getLong(String key);

    long getLongOr(String key, long fallback);

    boolean getBooleanOr(String key, boolean fallback);

    Optional<String> getString(String key);

    String getStringOr(String key, String fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);

    byte getByteOr(String key, byte fallback);

    <T> Optional<T> read(MapCodec<T> codec);

    Optional<ValueInput> child(String key);

    Iterable<ValueInput> childrenListOrEmpty(String key);
}
