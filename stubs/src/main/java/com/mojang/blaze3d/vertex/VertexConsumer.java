// Stand-in for Mojang's vertex sink (no renderer here): vertices with colour, uv, light and normal;
// a baked quad is put as its four vertices.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(int red, int green, int blue, int alpha);

    VertexConsumer setUv(float u, float v);

    VertexConsumer setOverlay(int overlay);

    VertexConsumer setLight(int light);

    VertexConsumer setNormal(float x, float y, float z);

    /**
     * Each normal is the face direction's unit step, not rotated by pose.normal(); Minecraft's
     * version transforms the normal by the pose's normal matrix.
     */
    default void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance) {
        int color = instance.color();
        for (int i = 0; i < 4; i++) {
            Vector3f position = pose.pose().transformPosition(quad.position(i), new Vector3f());
            addVertex(position.x, position.y, position.z)
                    .setColor(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24)
                    .setUv(quad.u(i), quad.v(i))
                    .setOverlay(instance.overlayCoords())
                    .setLight(instance.lightCoords())
                    .setNormal(quad.direction().getStepX(), quad.direction().getStepY(), quad.direction().getStepZ());
        }
    }
}
