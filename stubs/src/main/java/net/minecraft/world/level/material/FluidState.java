// Stand-in for Minecraft's FluidState (the real game is not available here): a liquid block's
// still source, which turns back into that block; elsewhere the fluid is empty and turns into air.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null);

    @Nullable
    private final BlockState source;

    public FluidState(@Nullable BlockState source) {
        this.source = source;
    }

    public boolean isEmpty() {
        return source == null;
    }

    public BlockState createLegacyBlock() {
        return source == null ? Blocks.AIR.defaultBlockState() : source;
    }
}
