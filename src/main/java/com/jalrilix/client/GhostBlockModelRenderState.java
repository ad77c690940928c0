/*
 * Extends the block model render state so a model's parts, tint layers and transformation are kept
 * in reusable buffers and can be copied out later. clear resets all of them. setupModel records
 * the transform and returns the part list for the caller to fill. The copy methods return
 * independent snapshots.
 */
package com.jalrilix.client;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Captures a block model's parts, tint layers and transformation so they can be copied out instead of being
 * rendered directly.
 */
final class GhostBlockModelRenderState extends BlockModelRenderState {
    private final List<BlockStateModelPart> capturedParts = new ArrayList<>();
    private final IntArrayList capturedTints = new IntArrayList();
    private final Matrix4f capturedTransformation = new Matrix4f();
    private boolean hasModel;

    @Override
    public void clear() {
        super.clear();
        capturedParts.clear();
        capturedTints.clear();
        capturedTransformation.identity();
        hasModel = false;
    }

    /**
     * Parts from any earlier setup are dropped, and the returned list is the live buffer.
     */
    public List<BlockStateModelPart> setupModel(Matrix4fc transformation, boolean hasTranslucency) {
        capturedParts.clear();
        capturedTransformation.set(transformation);
        hasModel = true;
        return capturedParts;
    }

    public IntList tintLayers() {
        return capturedTints;
    }

    /**
     * False when setup ran but no parts were added.
     */
    boolean hasCapturedModel() {
        return hasModel && !capturedParts.isEmpty();
    }

    List<BlockStateModelPart> copyParts() {
        return List.copyOf(capturedParts);
    }

    int[] copyTints() {
        return capturedTints.toIntArray();
    }

    /**
     * Returns a new matrix, so a later clear or setup does not change the copy.
     */
    Matrix4f copyTransformation() {
        return new Matrix4f(capturedTransformation);
    }
}
