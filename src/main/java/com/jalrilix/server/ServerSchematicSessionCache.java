/*
 * Caches one named SchematicData per build cannon on the server, keyed by dimension and block
 * position. put replaces any earlier entry, get returns data only when the asked name matches, and
 * remove forgets the cannon; each does nothing, or returns null, outside a ServerLevel.
 */
package com.jalrilix.server;

import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.schematic.SchematicData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public final class ServerSchematicSessionCache {
    private static final Map<CannonKey, Entry> CANNONS = new HashMap<>();

    private ServerSchematicSessionCache() {
    }

    public static void put(BuildCannonBlockEntity cannon, String name, SchematicData data) {
        if (!(cannon.getLevel() instanceof ServerLevel level)) {
            return;
        }
        CANNONS.put(key(level, cannon.getBlockPos()), new Entry(name, data));
        // Called after the put, so anything it triggers already sees the new entry through get.
        cannon.invalidateSchematicCache();
    }

    public static @Nullable SchematicData get(BuildCannonBlockEntity cannon, String name) {
        if (!(cannon.getLevel() instanceof ServerLevel level)) {
            return null;
        }
        Entry entry = CANNONS.get(key(level, cannon.getBlockPos()));
        if (entry == null || !entry.name.equals(name)) {
            return null;
        }
        return entry.data;
    }

    public static void remove(BuildCannonBlockEntity cannon) {
        if (!(cannon.getLevel() instanceof ServerLevel level)) {
            return;
        }
        CANNONS.remove(key(level, cannon.getBlockPos()));
    }

    private static CannonKey key(ServerLevel level, BlockPos pos) {
        // The dimension id keeps equal coordinates in different dimensions apart, and immutable()
        // stops later changes to a mutable pos from altering a stored key.
        return new CannonKey(level.dimension().identifier().toString(), pos.immutable());
    }

    private record CannonKey(String dimension, BlockPos pos) {
    }

    private record Entry(String name, SchematicData data) {
    }
}
