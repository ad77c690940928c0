// Stand-in for Minecraft's ShulkerBoxBlockEntity (the real game is not available here): a 27-slot container.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ShulkerBoxBlockEntity extends BaseContainerBlockEntity {
    public ShulkerBoxBlockEntity(BlockPos pos, BlockState state) {
        super(VanillaBlockEntityTypes.SHULKER_BOX, pos, state);
    }
}
