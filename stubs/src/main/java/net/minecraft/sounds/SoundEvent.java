// Stand-in for Minecraft's SoundEvent (the real game is not available here): a named sound.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
