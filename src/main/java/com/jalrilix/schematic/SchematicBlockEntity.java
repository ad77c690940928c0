/*
 * Holds a relative block position and an NBT tag; the tag is copied on construction and on every
 * read, and a null tag becomes an empty one.
 */
package com.jalrilix.schematic;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public record SchematicBlockEntity(BlockPos relativePos, CompoundTag data) {
    public SchematicBlockEntity {
        relativePos = relativePos.immutable();
        data = data == null ? new CompoundTag() : data.copy();
    }

    @Override
    public CompoundTag data() {
        return data.copy();
    }
}
