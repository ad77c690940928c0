// Stand-in for Minecraft's EntityDataSerializer (the real game is not available here): names the value type of a synced entity field.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(String name) {
}
