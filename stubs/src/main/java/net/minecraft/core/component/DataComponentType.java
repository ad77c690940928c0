// Stand-in for Minecraft's DataComponentType (the real game is not available here): a typed, named key of an item stack's component map.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    public String name() { return name; }
    @Override public String toString() { return name; }
}
