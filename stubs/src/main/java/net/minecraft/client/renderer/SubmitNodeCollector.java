// Stand-in for Minecraft's submit collector (no renderer here): records what a frame submits;
// custom geometry callbacks run at once into a recording vertex consumer.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Records submissions instead of drawing them: custom geometry callbacks run at once rather than
 * later, and light, overlay, UV and normal data are dropped.
 */
public class SubmitNodeCollector {
    public final List<Outline> outlines = new ArrayList<>();
    public final List<Geometry> geometry = new ArrayList<>();
    public final List<SubmittedBlock> blocks = new ArrayList<>();

    public record Outline(AABB box, int color, float width) {
    }

    public record Vertex(float x, float y, float z, int red, int green, int blue, int alpha) {
    }

    public record Geometry(RenderType renderType, List<Vertex> vertices) {
    }

    public record SubmittedBlock(BlockState state, Matrix4f pose) {
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /** The shape's boxes, moved by the pose's translation. */
    public void submitShapeOutline(PoseStack poseStack, VoxelShape shape, RenderType renderType, int color, float width, boolean depth) {
        // Only the pose's translation is applied and the depth flag is ignored, unlike Minecraft,
        // which transforms the outline by the whole pose.
        Vector3f offset = poseStack.last().pose().getTranslation(new Vector3f());
        for (AABB box : shape.toAabbs()) {
            outlines.add(new Outline(box.move(offset.x, offset.y, offset.z), color, width));
        }
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Recorder recorder = new Recorder();
        renderer.render(poseStack.last(), recorder);
        geometry.add(new Geometry(renderType, recorder.vertices));
    }

    public void submitBlock(PoseStack poseStack, BlockState state, int light, int overlay) {
        blocks.add(new SubmittedBlock(state, new Matrix4f(poseStack.last().pose())));
    }

    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();
        private float x;
        private float y;
        private float z;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
            vertices.add(new Vertex(x, y, z, 255, 255, 255, 255));
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            vertices.set(vertices.size() - 1, new Vertex(x, y, z, red, green, blue, alpha));
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }
    }
}
