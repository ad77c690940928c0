// Stand-in for Minecraft's EntitySpawnReason (the real game is not available here).
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD,
    COMMAND
}
