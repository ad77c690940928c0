// Stand-in for Minecraft's render type (no renderer here): a named way of drawing.
package net.minecraft.client.renderer.rendertype;

public record RenderType(String name) {
}
