/*
 * Holds one static flag for the client wand's build mode, with a plain getter and setter.
 */
package com.jalrilix.item;

public final class WandInteractionState {
    /**
     * volatile makes a write on one thread visible to reads on another without locking.
     */
    private static volatile boolean clientBuildMode;

    private WandInteractionState() {
    }

    public static boolean isClientBuildMode() {
        return clientBuildMode;
    }

    public static void setClientBuildMode(boolean buildMode) {
        clientBuildMode = buildMode;
    }
}
