// Stand-in for Minecraft's HolderLookup (the real game is not available here): a HolderGetter for one registry, and Provider for the set of registries.
package net.minecraft.core;

public interface HolderLookup<T> extends HolderGetter<T> {
    /** The registries of a level; passed through the mod, which calls nothing on it directly. */
    interface Provider {
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
