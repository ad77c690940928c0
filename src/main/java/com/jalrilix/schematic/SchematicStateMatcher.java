/*
 * Decides whether a block state found in the world satisfies the state a schematic requires: equal
 * states always match, and for redstone wire only the block itself must agree.
 */
package com.jalrilix.schematic;

import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.state.BlockState;

public final class SchematicStateMatcher {
    private SchematicStateMatcher() {
    }

    public static boolean matches(BlockState actual, BlockState required) {
        if (actual.equals(required)) return true;
        // States of different blocks never match, so only redstone wire has its properties
        // ignored.
        if (actual.getBlock() != required.getBlock()) return false;

        // Any redstone dust state matches any other redstone dust state.
        return required.getBlock() instanceof RedStoneWireBlock;
    }
}
