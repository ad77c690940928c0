/*
 * Wraps another VertexConsumer and forwards position, UV, overlay, light and normal unchanged.
 * setColor forwards the colour with its alpha multiplied by a fixed factor. Every method returns
 * this wrapper, so chained calls keep passing through it.
 */
package com.jalrilix.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

/**
 * Passes every vertex on unchanged except its colour, whose alpha is scaled, so ghost blocks draw
 * translucent.
 */
public final class GhostAlphaVertexConsumer implements VertexConsumer {
    private final VertexConsumer delegate;
    /**
     * The factor applied to each incoming alpha. For example, 0.5 turns 255 into Math.round(127.5)
     * = 128. No clamping is done here, so the factor should stay within 0 to 1.
     */
    private final float alpha;

    public GhostAlphaVertexConsumer(VertexConsumer delegate, float alpha) {
        this.delegate = delegate;
        this.alpha = alpha;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        delegate.addVertex(x, y, z);
        // Returns this rather than the delegate, so a setColor later in the same chain is still
        // scaled.
        return this;
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        delegate.setColor(red, green, blue, Math.round(alpha * this.alpha));
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        delegate.setUv(u, v);
        return this;
    }

    @Override
    public VertexConsumer setOverlay(int overlay) {
        delegate.setOverlay(overlay);
        return this;
    }

    @Override
    public VertexConsumer setLight(int light) {
        delegate.setLight(light);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        delegate.setNormal(x, y, z);
        return this;
    }
}
