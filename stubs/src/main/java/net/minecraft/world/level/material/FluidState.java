// Stand-in for Minecraft's FluidState (the real game is not available here): the level holds no
// fluids, so every position's fluid is empty and turns into air.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    private FluidState() {
    }

    public boolean isEmpty() {
        return true;
    }

    public BlockState createLegacyBlock() {
        return Blocks.AIR.defaultBlockState();
    }
}
