// Stand-in for Minecraft's redstone wire (the real game is not available here): a power level only.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class RedStoneWireBlock extends Block {
    public RedStoneWireBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's wire also has four side properties.
        builder.add(BlockStateProperties.POWER);
    }
}
