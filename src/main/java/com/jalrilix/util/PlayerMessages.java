package com.jalrilix.util;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Static helpers only.
 */
public final class PlayerMessages {
    private PlayerMessages() {
    }

    /**
     * Works on either side: the action bar shows a short hint above the hotbar, otherwise the
     * message goes to chat.
     */
    public static void send(Player player, Component message, boolean actionBar) {
        if (actionBar) {
            // true selects the action bar overlay rather than chat.
            player.displayClientMessage(message, true);
        } else {
            player.sendSystemMessage(message);
        }
    }
}
