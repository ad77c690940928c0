/*
 * Defines the mod's key bindings as static KeyMapping instances, all under one category whose
 * identifier uses the mod id. Each binding pairs a translation key with a default key code via the
 * mapping helper. The defaults are G for the wand UI, the arrow keys for horizontal moves, Page Up
 * and Page Down for vertical moves, the bracket keys to rotate, X and Z to mirror, and V to toggle
 * the move step. Players can rebind any of these.
 */
package com.jalrilix.client;

import com.jalrilix.Jalrilix;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public final class JalrilixKeyMappings {
    /**
     * A single shared category keeps all these bindings grouped together in the controls list.
     */
    public static final KeyMapping.Category CATEGORY = new KeyMapping.Category(
            Identifier.fromNamespaceAndPath(Jalrilix.MOD_ID, "main"));

    public static final KeyMapping OPEN_WAND_UI = mapping("key.jalrilix.open_wand_ui", InputConstants.KEY_G);
    /**
     * InputConstants key values are the same GLFW key codes as the GLFW constants used below, so
     * mixing the two sources gives identical bindings.
     */
    public static final KeyMapping MOVE_FORWARD = mapping("key.jalrilix.move_forward", InputConstants.KEY_UP);
    public static final KeyMapping MOVE_BACKWARD = mapping("key.jalrilix.move_backward", InputConstants.KEY_DOWN);
    public static final KeyMapping MOVE_LEFT = mapping("key.jalrilix.move_left", GLFW.GLFW_KEY_LEFT);
    public static final KeyMapping MOVE_RIGHT = mapping("key.jalrilix.move_right", GLFW.GLFW_KEY_RIGHT);
    public static final KeyMapping MOVE_UP = mapping("key.jalrilix.move_up", GLFW.GLFW_KEY_PAGE_UP);
    public static final KeyMapping MOVE_DOWN = mapping("key.jalrilix.move_down", GLFW.GLFW_KEY_PAGE_DOWN);
    public static final KeyMapping ROTATE_LEFT = mapping("key.jalrilix.rotate_left", GLFW.GLFW_KEY_LEFT_BRACKET);
    public static final KeyMapping ROTATE_RIGHT = mapping("key.jalrilix.rotate_right", GLFW.GLFW_KEY_RIGHT_BRACKET);
    public static final KeyMapping MIRROR_X = mapping("key.jalrilix.mirror_x", GLFW.GLFW_KEY_X);
    public static final KeyMapping MIRROR_Z = mapping("key.jalrilix.mirror_z", GLFW.GLFW_KEY_Z);
    public static final KeyMapping TOGGLE_MOVE_STEP = mapping("key.jalrilix.toggle_move_step", GLFW.GLFW_KEY_V);

    private JalrilixKeyMappings() {
    }

    /**
     * Every binding goes through this helper, so all of them get the same category.
     */
    private static KeyMapping mapping(String key, int defaultKey) {
        return new KeyMapping(key, defaultKey, CATEGORY);
    }
}
