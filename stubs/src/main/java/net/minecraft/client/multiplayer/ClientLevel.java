// Stand-in for Minecraft's ClientLevel (the real game is not available here): reads the server
// level's blocks, block entities and entities directly, as if synced at once.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(Level serverLevel) {
        super(serverLevel.contents(), true);
    }
}
