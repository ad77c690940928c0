/*
 * Entity render state holding one block state for the renderer to draw, starting as stone's
 * default state.
 */
package com.jalrilix.client.renderer;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BuildProjectileRenderState extends EntityRenderState {
    public BlockState carriedBlock = Blocks.STONE.defaultBlockState();
}
