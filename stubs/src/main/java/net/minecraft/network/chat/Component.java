// Stand-in for Minecraft's Component (the real game is not available here): chat text, literal or translated through the en_us lang files.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text, with translation keys resolved and arguments filled in. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
