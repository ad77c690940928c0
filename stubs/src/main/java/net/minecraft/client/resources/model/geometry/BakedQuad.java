// Stand-in for Minecraft's baked quad (no renderer here): four corners, uvs, a face and a tint index.
package net.minecraft.client.resources.model.geometry;

import net.minecraft.core.Direction;

import org.joml.Vector3f;

public record BakedQuad(Vector3f[] positions, float[] uvs, Direction direction, MaterialInfo materialInfo) {
    public Vector3f position(int vertex) {
        return positions[vertex];
    }

    public float u(int vertex) {
        return uvs[vertex * 2];
    }

    public float v(int vertex) {
        return uvs[vertex * 2 + 1];
    }

    public record MaterialInfo(int tintIndex) {
    }
}
