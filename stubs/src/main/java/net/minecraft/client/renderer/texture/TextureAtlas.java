// Stand-in for Minecraft's texture atlas ids (no renderer here).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public final class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");

    private TextureAtlas() {
    }
}
