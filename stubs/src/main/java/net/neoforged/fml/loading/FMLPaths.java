// Stand-in for FML's paths (FML is not available here): the game directory given to the boot.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private static Path gameDir = Path.of("run");

    public Path get() {
        return gameDir;
    }

    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }
}
