// Stand-in for Minecraft's SimpleParticleType (the real game is not available here): a particle with no options, known by name.
package net.minecraft.core.particles;

public final class SimpleParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) {
        this.name = name;
    }

    public String name() { return name; }
    @Override public String toString() { return name; }
}
