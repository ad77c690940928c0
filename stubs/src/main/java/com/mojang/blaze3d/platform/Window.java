// Stand-in for Mojang's game window (no window system here): a fixed GUI size and the keys held.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    private final Set<Integer> heldKeys = new HashSet<>();

    public int getGuiScaledWidth() {
        // Fixed, unlike the game's scaled width.
        return 480;
    }

    public int getGuiScaledHeight() {
        return 270;
    }

    public boolean isKeyHeld(int key) {
        return heldKeys.contains(key);
    }

    public void setKeyHeld(int key, boolean held) {
        if (held) {
            heldKeys.add(key);
        } else {
            heldKeys.remove(key);
        }
    }
}
