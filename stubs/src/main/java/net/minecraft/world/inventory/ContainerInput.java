// Stand-in for Minecraft's container click kinds (the real game is not available here).
package net.minecraft.world.inventory;

public enum ContainerInput {
    PICKUP,
    QUICK_MOVE,
    SWAP
}
