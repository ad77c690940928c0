// Stand-in for Minecraft's KeyMapping (the real game is not available here): a named key binding counting clicks; the host clicks registered mappings by key.
package net.minecraft.client;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

public class KeyMapping {
    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    /** Host: one press of the key, counted by every registered mapping bound to it. */
    public static void click(int key) {
        for (KeyMapping mapping : RegisterKeyMappingsEvent.MAPPINGS) {
            if (mapping.key == key) {
                mapping.clickCount++;
            }
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** Held while the window holds the key. */
    public boolean isDown() {
        return Minecraft.getInstance().getWindow().isKeyHeld(key);
    }

    public boolean matches(KeyEvent event) {
        return event.key() == key;
    }

    public String getName() {
        return name;
    }

    public int getKey() {
        return key;
    }

    public Category getCategory() {
        return category;
    }

    public Component getTranslatedKeyMessage() {
        return Component.literal(keyName(key));
    }

    /**
     * Fixed English names here; the game gives localised names and the keyboard layout's
     * character.
     */
    private static String keyName(int key) {
        if ((key >= GLFW.GLFW_KEY_A && key <= GLFW.GLFW_KEY_Z) || (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9)) {
            return String.valueOf((char) key);
        }
        return switch (key) {
            case GLFW.GLFW_KEY_UP -> "Up Arrow";
            case GLFW.GLFW_KEY_DOWN -> "Down Arrow";
            case GLFW.GLFW_KEY_LEFT -> "Left Arrow";
            case GLFW.GLFW_KEY_RIGHT -> "Right Arrow";
            case GLFW.GLFW_KEY_PAGE_UP -> "Page Up";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "Page Down";
            case GLFW.GLFW_KEY_LEFT_BRACKET -> "[";
            case GLFW.GLFW_KEY_RIGHT_BRACKET -> "]";
            case GLFW.GLFW_KEY_SPACE -> "Space";
            default -> "Key " + key;
        };
    }

    /** A group of mappings in the controls list. */
    public record Category(Identifier id) {
    }
}
