// Stand-in for NeoForge's custom geometry stage of a frame (NeoForge is not available here).
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.neoforged.bus.api.Event;

public class SubmitCustomGeometryEvent extends Event {
    private final PoseStack poseStack;
    private final LevelRenderState levelRenderState;
    private final SubmitNodeCollector nodes;

    public SubmitCustomGeometryEvent(PoseStack poseStack, LevelRenderState levelRenderState, SubmitNodeCollector nodes) {
        this.poseStack = poseStack;
        this.levelRenderState = levelRenderState;
        this.nodes = nodes;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public LevelRenderState getLevelRenderState() {
        return levelRenderState;
    }

    public SubmitNodeCollector getSubmitNodeCollector() {
        return nodes;
    }
}
