// Stand-in for Minecraft's RegistryAccess (the real game is not available here): the built-in
// registries by key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess implements HolderLookup.Provider {
    public static final RegistryAccess BUILT_IN = new RegistryAccess();

    private RegistryAccess() {
    }

    @SuppressWarnings("unchecked")
    public <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        // Knows only these five registries; Minecraft's built-in access finds every built-in
        // registry.
        for (Registry<?> registry : new Registry<?>[]{BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.MENU}) {
            if (registry.key().equals(key)) {
                return (HolderLookup.RegistryLookup<T>) registry;
            }
        }
        throw new IllegalStateException("Missing registry: " + key);
    }
}
