// Stand-in for Minecraft's block model resolver (no models here): every non-air state gets a
// one-part unit cube model.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Gives every non-air state one unit-cube part with no tint layers and ignores the display
 * context, whereas Minecraft resolves the state's baked model.
 */
public class BlockModelResolver {
    public void update(BlockModelRenderState state, BlockState blockState, BlockDisplayContext context) {
        state.clear();
        if (!blockState.isAir()) {
            state.setupModel(new Matrix4f(), false).add(direction -> direction == null ? List.of() : List.of(face(direction)));
        }
    }

    private static BakedQuad face(Direction direction) {
        List<Vector3f> corners = new ArrayList<>();
        int axis = direction.getAxis().ordinal();
        float fixed = direction.getStepX() + direction.getStepY() + direction.getStepZ() > 0 ? 1.0F : 0.0F;
        float[][] square = {{0, 0}, {0, 1}, {1, 1}, {1, 0}};
        for (float[] corner : square) {
            float[] xyz = new float[3];
            xyz[axis] = fixed;
            xyz[(axis + 1) % 3] = corner[0];
            xyz[(axis + 2) % 3] = corner[1];
            corners.add(new Vector3f(xyz[0], xyz[1], xyz[2]));
        }
        return new BakedQuad(corners.toArray(new Vector3f[0]), new float[]{0, 0, 0, 1, 1, 1, 1, 0}, direction,
                new BakedQuad.MaterialInfo(-1));
    }
}
