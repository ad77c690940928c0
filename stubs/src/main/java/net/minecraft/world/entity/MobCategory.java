// Stand-in for Minecraft's MobCategory (the real game is not available here).
package net.minecraft.world.entity;

public enum MobCategory {
    MISC
}
