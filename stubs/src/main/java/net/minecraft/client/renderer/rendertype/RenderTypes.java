// Stand-in for Minecraft's render types (no renderer here).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {
    }

    /**
     * Ignores outline, which in Minecraft sets outlining.
     */
    public static RenderType entityTranslucent(Identifier texture, boolean outline) {
        return new RenderType("entity_translucent:" + texture);
    }

    public static RenderType linesTranslucent() {
        return new RenderType("lines_translucent");
    }

    public static RenderType solid() {
        return new RenderType("solid");
    }
}
