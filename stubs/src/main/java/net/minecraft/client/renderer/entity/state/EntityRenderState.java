// Stand-in for Minecraft's entity render state (no renderer here): what a frame draws of an entity.
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
}
