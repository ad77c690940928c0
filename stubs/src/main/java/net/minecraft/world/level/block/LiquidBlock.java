// Stand-in for Minecraft's LiquidBlock (the real game is not available here): a still fluid source
// block, whose level position holds that fluid.
package net.minecraft.world.level.block;

public class LiquidBlock extends Block {
    /**
     * No fluid or level property, unlike Minecraft's.
     */
    public LiquidBlock(Properties properties) {
        super(properties);
    }
}
