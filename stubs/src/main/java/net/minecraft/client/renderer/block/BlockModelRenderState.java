// Stand-in for Minecraft's block model render state (no renderer here): the parts and tint layers a
// resolver fills in.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;

import org.joml.Matrix4fc;

public class BlockModelRenderState {
    private final List<BlockStateModelPart> parts = new ArrayList<>();
    private final IntList tints = new IntArrayList();

    public void clear() {
        parts.clear();
        tints.clear();
    }

    /**
     * Transformation and translucency are ignored.
     */
    public List<BlockStateModelPart> setupModel(Matrix4fc transformation, boolean hasTranslucency) {
        return parts;
    }

    public IntList tintLayers() {
        return tints;
    }
}
