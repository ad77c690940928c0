/*
 * Captured entity with a type id, a relative position, a rotation, an optional hanging anchor and
 * facing, and NBT data. Construction rejects blank ids and non-finite coordinates, stores an
 * immutable anchor and copies the tag, and the tag is copied again on every read.
 */
package com.jalrilix.schematic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

public record SchematicEntity(
        String entityTypeId,
        double relativeX,
        double relativeY,
        double relativeZ,
        float yaw,
        float pitch,
        @Nullable BlockPos hangingAnchorRelative,
        @Nullable Direction hangingFacing,
        CompoundTag data
) {
    public SchematicEntity {
        if (entityTypeId == null || entityTypeId.isBlank()) {
            throw new IllegalArgumentException("entityTypeId cannot be blank");
        }

        // NaN would otherwise pass the range checks in SchematicData, because every comparison
        // with NaN is false.
        if (!Double.isFinite(relativeX) || !Double.isFinite(relativeY) || !Double.isFinite(relativeZ)) {
            throw new IllegalArgumentException("Entity position must be finite");
        }

        if (hangingAnchorRelative != null) {
            hangingAnchorRelative = hangingAnchorRelative.immutable();
        }

        data = data == null ? new CompoundTag() : data.copy();
    }

    @Override
    public CompoundTag data() {
        return data.copy();
    }

    @Override
    @Nullable
    public BlockPos hangingAnchorRelative() {
        return hangingAnchorRelative;
    }

    @Override
    @Nullable
    public Direction hangingFacing() {
        return hangingFacing;
    }
}
