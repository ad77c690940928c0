// Stand-in for Minecraft's block display context (no renderer here).
package net.minecraft.client.renderer.block.model;

public final class BlockDisplayContext {
    private BlockDisplayContext() {
    }

    public static BlockDisplayContext create() {
        return new BlockDisplayContext();
    }
}
