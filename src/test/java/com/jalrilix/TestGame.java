package com.jalrilix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.world.level.ChatLog;
import net.neoforged.fml.loading.FMLLoader;

/**
 * Boots the stand-in game with the mod once per test JVM, in a temporary game directory, and gives
 * tests the chat lines that their own actions produced.
 */
public final class TestGame {
    /**
     * Shared by every test in the JVM. Created on first use.
     */
    private static FMLLoader.Host host;

    private TestGame() {
    }

    /**
     * synchronized so that tests starting together boot the game only once.
     */
    public static synchronized FMLLoader.Host host() {
        if (host == null) {
            try {
                // Each JVM gets a fresh temporary game directory, so saved files from earlier runs
                // are not seen.
                host = FMLLoader.boot(Files.createTempDirectory("jalrilix-game"));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return host;
    }

    /** Runs a chat command as the player, ticks until idle and returns the chat lines it caused. */
    public static List<String> command(String command) {
        // Lines already in the log are skipped, so only this command's output is returned.
        int before = ChatLog.lines().size();
        host().runCommand(command);
        host().tickUntilIdle();
        return newChat(before);
    }

    public static List<String> newChat(int before) {
        List<String> lines = ChatLog.lines();
        // A subList view over the list ChatLog returned, starting at the count taken before.
        return lines.subList(before, lines.size());
    }
}
