// Stand-in for Minecraft's sound list (the real game is not available here): the sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent DISPENSER_DISPENSE = new SoundEvent("minecraft:block.dispenser.dispense");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = new SoundEvent("minecraft:entity.firework_rocket.blast");
    public static final SoundEvent PISTON_EXTEND = new SoundEvent("minecraft:block.piston.extend");
    public static final SoundEvent NETHERITE_BLOCK_BREAK = new SoundEvent("minecraft:block.netherite_block.break");

    private SoundEvents() {
    }
}
