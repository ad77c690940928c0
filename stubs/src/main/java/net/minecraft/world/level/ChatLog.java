// Stand-in host record (the real game is not available here): the one chat log that messages to
// either player land in; a run reads it and the start prints each line as it arrives.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

public final class ChatLog {
    private static final List<String> LINES = new ArrayList<>();
    private static Consumer<String> listener = line -> { };

    private ChatLog() {
    }

    public static synchronized void add(Component message) {
        String line = message.getString();
        LINES.add(line);
        listener.accept(line);
    }

    public static synchronized List<String> lines() {
        return List.copyOf(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }

    public static synchronized void setListener(Consumer<String> newListener) {
        listener = newListener;
    }
}
