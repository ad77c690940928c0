// Stand-in for Minecraft's ChestBlockEntity (the real game is not available here): a 27-slot container.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BaseContainerBlockEntity {
    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(VanillaBlockEntityTypes.CHEST, pos, state);
    }
}
