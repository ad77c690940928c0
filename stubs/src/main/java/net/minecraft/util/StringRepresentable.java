// Stand-in for Minecraft's StringRepresentable (the real game is not available here): an enum value with a saved name.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
