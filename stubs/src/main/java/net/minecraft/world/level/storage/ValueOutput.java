// Stand-in for Minecraft's ValueOutput (the real game is not available here): typed writes of
// saved data.
package net.minecraft.world.level.storage;

import com.mojang.serialization.MapCodec;

public interface ValueOutput {
    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putByte(String key, byte value);

    <T> void store(MapCodec<T> codec, T value);

    ValueOutput child(String key);

    ValueOutputList childrenList(String key);

    interface ValueOutputList {
        ValueOutput addChild();
    }
}
