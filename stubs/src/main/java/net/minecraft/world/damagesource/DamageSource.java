// Stand-in for Minecraft's DamageSource (the real game is not available here): a named cause.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}
