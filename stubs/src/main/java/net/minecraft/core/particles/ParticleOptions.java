// Stand-in for Minecraft's ParticleOptions (the real game is not available here): what a particle effect is.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
