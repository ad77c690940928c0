/*
 * Immutable schematic block entry holding a relative position and a palette index, rejecting null
 * positions and negative indexes.
 */
package com.jalrilix.schematic;

import net.minecraft.core.BlockPos;

public record SchematicBlock(BlockPos relativePos, int paletteIndex) {
    public SchematicBlock {
        if (relativePos == null) {
            throw new IllegalArgumentException("relativePos cannot be null");
        }

        relativePos = relativePos.immutable();

        if (paletteIndex < 0) {
            throw new IllegalArgumentException("paletteIndex cannot be negative");
        }
    }
}
