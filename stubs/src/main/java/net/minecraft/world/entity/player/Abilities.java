// Stand-in for Minecraft's player abilities (the real game is not available here).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
