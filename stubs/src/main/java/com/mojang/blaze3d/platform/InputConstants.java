// Stand-in for Mojang's InputConstants (the real game is not available here): the key codes the mod names and isKeyDown over the Window's held keys.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_G = GLFW.GLFW_KEY_G;
    public static final int KEY_UP = GLFW.GLFW_KEY_UP;
    public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;

    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int key) {
        // Reads setKeyHeld state, not GLFW.
        return window.isKeyHeld(key);
    }
}
