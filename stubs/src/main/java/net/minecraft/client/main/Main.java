// Stand-in for Minecraft's client entry point (the real game is not available here): boots the
// game with the mod, joins the client, then types each standard-input line that starts with "/" as
// a chat command and ticks until the server has no queued work; chat prints as it arrives. At the
// end of the input the player leaves the world, which stops the integrated server.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.world.level.ChatLog;
import net.neoforged.fml.loading.FMLLoader;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of("run");
        // Only --gameDir is read; other launch options are ignored.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[i + 1]);
            }
        }
        ChatLog.setListener(line -> System.out.println("[CHAT] " + line));
        FMLLoader.Host host = FMLLoader.boot(gameDir);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            if (line.startsWith("/")) {
                host.runCommand(line.substring(1));
                host.tickUntilIdle();
            }
        }
        host.server().stopServer();
    }
}
