// Stand-in for Minecraft's TooltipDisplay (the real game is not available here): which tooltip parts show; this host always shows all.
package net.minecraft.world.item.component;

public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {
    }
}
