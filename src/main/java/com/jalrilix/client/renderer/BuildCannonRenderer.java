/*
 * Block entity renderer for the build cannon. extractRenderState copies the aim angles from the
 * block entity, and the recoil from the shot times BuildCannonBlock recorded, into a State. submit
 * draws the barrel as a stretched stone block from that State alone. Recoil stays 0 while the
 * block entity has no level.
 */
package com.jalrilix.client.renderer;

import com.jalrilix.block.BuildCannonBlock;
import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.Blocks;

import org.joml.Quaternionf;

/**
 * Draws the cannon's barrel turned to its aim, pivoting where the block entity aims from, and
 * pulled back along its length for a moment after each shot.
 */
public final class BuildCannonRenderer implements BlockEntityRenderer<BuildCannonBlockEntity, BuildCannonRenderer.State> {
    /**
     * At full recoil the barrel slides back a quarter block.
     */
    private static final float RECOIL_DISTANCE = 0.25F;
    /**
     * The barrel is 0.375 blocks square in section and 1.25 blocks long.
     */
    private static final float BARREL_WIDTH = 0.375F;
    private static final float BARREL_LENGTH = 1.25F;

    /**
     * Nothing from the context is needed.
     */
    public BuildCannonRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Filled on each frame by extractRenderState; submit reads nothing else.
     */
    public static final class State extends BlockEntityRenderState {
        public float yawDegrees;
        public float pitchDegrees;
        public float recoil;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BuildCannonBlockEntity cannon, State state, float partialTick) {
        BlockEntityRenderer.super.extractRenderState(cannon, state, partialTick);
        state.yawDegrees = cannon.aimYawDegrees();
        state.pitchDegrees = cannon.aimPitchDegrees();
        state.recoil = cannon.getLevel() == null ? 0.0F
                : BuildCannonBlock.recoilAmount(cannon.getBlockPos(), cannon.getLevel().getGameTime(), partialTick);
    }

    @Override
    public void submit(State state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
        poseStack.pushPose();
        // Moves the origin to the block centre, raised by the block entity's pivot offset, so both
        // rotations turn about the point the cannon aims from.
        poseStack.translate(0.5D, 0.5D + BuildCannonBlockEntity.BARREL_PIVOT_Y_OFFSET, 0.5D);
        // Yaw 0 aims north (-Z) and grows clockwise seen from above; pitch raises the muzzle.
        poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(-state.yawDegrees)));
        poseStack.mulPose(new Quaternionf().rotationX((float) Math.toRadians(state.pitchDegrees)));
        // After the rotations, +Z points away from the muzzle, so recoil slides the barrel
        // backwards along its own axis.
        poseStack.translate(0.0F, 0.0F, state.recoil * RECOIL_DISTANCE);
        poseStack.scale(BARREL_WIDTH, BARREL_WIDTH, BARREL_LENGTH);
        // Centres the unit block on the axis and runs it from the pivot to -1. After scaling, the
        // barrel reaches 1.25 blocks ahead of the pivot toward the muzzle.
        poseStack.translate(-0.5F, -0.5F, -1.0F);
        // 0x00F000F0 is full block light and full sky light, so the barrel draws fully lit
        // whatever is around it.
        nodes.submitBlock(poseStack, Blocks.STONE.defaultBlockState(), 0x00F000F0, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
    }
}
