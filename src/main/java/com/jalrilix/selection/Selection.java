package com.jalrilix.selection;

import java.util.Optional;

import net.minecraft.core.BlockPos;

/**
 * Two wand corners, inclusive on both ends. Volatile because the client renders a selection that
 * the server thread may be updating; a corner once set is only ever replaced, never unset.
 */
public final class Selection {
    private volatile BlockPos first;
    private volatile BlockPos second;

    public Optional<BlockPos> first() {
        return Optional.ofNullable(first);
    }

    public Optional<BlockPos> second() {
        return Optional.ofNullable(second);
    }

    public void setFirst(BlockPos pos) {
        // A copy is stored, so a caller's mutable position cannot move the corner later.
        first = pos.immutable();
    }

    public void setSecond(BlockPos pos) {
        second = pos.immutable();
    }

    public boolean isComplete() {
        return first != null && second != null;
    }

    /**
     * min, max and the sizes need both corners; callers check isComplete first.
     */
    public BlockPos min() {
        // Each axis is taken separately, so min and max form the box's opposite corners whatever
        // the click order.
        return new BlockPos(Math.min(first.getX(), second.getX()), Math.min(first.getY(), second.getY()),
                Math.min(first.getZ(), second.getZ()));
    }

    public BlockPos max() {
        return new BlockPos(Math.max(first.getX(), second.getX()), Math.max(first.getY(), second.getY()),
                Math.max(first.getZ(), second.getZ()));
    }

    public int sizeX() {
        // +1 because both ends are included: corners at x 3 and x 5 give a width of 3.
        return Math.abs(first.getX() - second.getX()) + 1;
    }

    public int sizeY() {
        return Math.abs(first.getY() - second.getY()) + 1;
    }

    public int sizeZ() {
        return Math.abs(first.getZ() - second.getZ()) + 1;
    }

    public long volume() {
        // Widened to long before multiplying. A 3000 by 3000 by 3000 box is 2.7e10, beyond the int
        // range.
        return (long) sizeX() * sizeY() * sizeZ();
    }
}
