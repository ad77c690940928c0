// Stand-in for NeoForge's payload context (NeoForge is not available here): the receiving side's
// player.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /**
     * Runs at once, unlike NeoForge's main-thread queue.
     */
    default void enqueueWork(Runnable task) {
        task.run();
    }
}
