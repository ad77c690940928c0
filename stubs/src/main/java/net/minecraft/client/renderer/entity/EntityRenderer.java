// Stand-in for Minecraft's entity renderer (no renderer here): extracts a render state from an
// entity, then submits it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        // Uses the current position and ignores partialTick; the game interpolates from the
        // previous tick's position.
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
    }

    /** Host entry for one frame: extract, then submit. */
    public final void draw(T entity, float partialTick, PoseStack poseStack, SubmitNodeCollector nodes, CameraRenderState camera) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        submit(state, poseStack, nodes, camera);
    }
}
