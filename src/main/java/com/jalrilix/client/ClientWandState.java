/*
 * Holds the wand's mode, movement step and auto-place flag in static client memory, starting at
 * SELECT, 1 and off. Each toggle flips its value and, when a player exists, shows the new setting
 * on the action bar. Mode changes are also pushed to WandInteractionState, so that state follows
 * whether BUILD is active.
 */
package com.jalrilix.client;

import com.jalrilix.item.WandInteractionState;
import com.jalrilix.util.PlayerMessages;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Client-side wand preferences, kept in memory only.
 */
public final class ClientWandState {
    public enum Mode {
        SELECT,
        BUILD;

        /**
         * Only two modes exist, so next alternates between them.
         */
        public Mode next() {
            return this == SELECT ? BUILD : SELECT;
        }
    }

    private static Mode mode = Mode.SELECT;
    private static int movementStep = 1;
    private static boolean autoPlaceEnabled;

    static {
        // Runs when the class loads, so WandInteractionState agrees with the starting SELECT mode
        // before any cycle.
        WandInteractionState.setClientBuildMode(false);
    }

    private ClientWandState() {
    }

    public static Mode mode() {
        return mode;
    }

    public static boolean isSelectMode() {
        return mode == Mode.SELECT;
    }

    public static boolean isBuildMode() {
        return mode == Mode.BUILD;
    }

    public static void cycleMode() {
        mode = mode.next();
        // Keeps WandInteractionState in step with the new mode; without it, that state would still
        // report the previous mode.
        WandInteractionState.setClientBuildMode(mode == Mode.BUILD);
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            PlayerMessages.send(client.player,
                    Component.translatable("message.jalrilix.wand_mode",
                            mode == Mode.SELECT
                                    ? Component.translatable("mode.jalrilix.select")
                                    : Component.translatable("mode.jalrilix.build")),
                    true);
        }
    }

    public static boolean isAutoPlaceEnabled() {
        return autoPlaceEnabled;
    }

    public static void toggleAutoPlace() {
        autoPlaceEnabled = !autoPlaceEnabled;
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            PlayerMessages.send(client.player,
                    Component.translatable(autoPlaceEnabled
                            ? "message.jalrilix.auto_place_enabled"
                            : "message.jalrilix.auto_place_disabled"),
                    true);
        }
    }

    public static int movementStep() {
        return movementStep;
    }

    public static void toggleMovementStep() {
        // Alternates the step between 1 and 5 on each call.
        movementStep = movementStep == 1 ? 5 : 1;
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            PlayerMessages.send(client.player,
                    Component.translatable("message.jalrilix.movement_step", movementStep),
                    true);
        }
    }
}
