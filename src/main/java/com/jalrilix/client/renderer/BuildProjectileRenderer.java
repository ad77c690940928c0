/*
 * Entity renderer for build projectiles. extractRenderState copies the carried block state from
 * the entity into the render state, and submit draws that block shrunk and fully lit.
 */
package com.jalrilix.client.renderer;

import com.jalrilix.entity.BuildProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Draws the block a projectile carries, shrunk to its 0.55 hitbox and centred on the entity.
 */
public final class BuildProjectileRenderer extends EntityRenderer<BuildProjectileEntity, BuildProjectileRenderState> {
    /**
     * 0.55 of a block on every axis.
     */
    private static final float SCALE = 0.55F;

    public BuildProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public BuildProjectileRenderState createRenderState() {
        return new BuildProjectileRenderState();
    }

    @Override
    public void extractRenderState(BuildProjectileEntity entity, BuildProjectileRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Only the carried block is read here; position and the rest come from the base render
        // state.
        state.carriedBlock = entity.getCarriedBlock();
    }

    @Override
    public void submit(BuildProjectileRenderState state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(SCALE, SCALE, SCALE);
        // Because the shift comes after the scale, -0.5 units is 0.275 blocks: the block's base
        // rests at the entity position, centred over it in x and z.
        poseStack.translate(-0.5F, 0.0F, -0.5F);
        // Packed full block light and sky light, so the carried block is never drawn dark.
        nodes.submitBlock(poseStack, state.carriedBlock, 0x00F000F0, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
