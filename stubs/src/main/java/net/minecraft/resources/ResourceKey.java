// Stand-in for Minecraft's ResourceKey (the real game is not available here): an Identifier tied to the registry it names an entry of.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");
    private final Identifier registry;
    private final Identifier identifier;

    private ResourceKey(Identifier registry, Identifier identifier) {
        this.registry = registry;
        this.identifier = identifier;
    }

    /** The key of an entry in the registry named by registryKey. */
    public static <T> ResourceKey<T> create(ResourceKey<?> registryKey, Identifier id) {
        // A new object on each call, unlike Minecraft, which interns keys; compare with equals.
        return new ResourceKey<>(registryKey.identifier, id);
    }

    /** The key of a registry itself; T is the registry type, e.g. ResourceKey<Registry<Block>>. */
    public static <T> ResourceKey<T> createRegistryKey(Identifier id) {
        return new ResourceKey<>(ROOT, id);
    }

    public Identifier registry() { return registry; }
    public Identifier identifier() { return identifier; }
    public Identifier location() { return identifier; }

    public boolean isFor(ResourceKey<?> registryKey) {
        return registry.equals(registryKey.identifier);
    }

    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && registry.equals(k.registry) && identifier.equals(k.identifier); }
    @Override public int hashCode() { return 31 * registry.hashCode() + identifier.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + identifier + "]"; }
}
