// Stand-in for Minecraft's block-entity renderer (no renderer here): extracts a render state, then
// submits it.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    S createRenderState();

    default void extractRenderState(T blockEntity, S state, float partialTick) {
        state.blockPos = blockEntity.getBlockPos();
        state.blockState = blockEntity.getBlockState();
    }

    void submit(S state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera);

    /** Host entry for one frame: extract, then submit. */
    default void draw(T blockEntity, float partialTick, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
        S state = createRenderState();
        extractRenderState(blockEntity, state, partialTick);
        submit(state, poseStack, nodes, camera);
    }
}
