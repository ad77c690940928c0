/*
 * Holds one Selection per player UUID in a shared static map; getOrCreate makes it on first use,
 * get only reads, and clear drops it.
 */
package com.jalrilix.selection;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SelectionManager {
    private static final Map<UUID, Selection> SELECTIONS = new ConcurrentHashMap<>();

    private SelectionManager() {
    }

    public static Selection getOrCreate(UUID playerId) {
        // computeIfAbsent makes racing first calls for one player receive the same Selection.
        return SELECTIONS.computeIfAbsent(playerId, ignored -> new Selection());
    }

    public static Optional<Selection> get(UUID playerId) {
        return Optional.ofNullable(SELECTIONS.get(playerId));
    }

    public static void clear(UUID playerId) {
        SELECTIONS.remove(playerId);
    }
}
