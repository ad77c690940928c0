// Stand-in for Minecraft's LocalPlayer (the real game is not available here): the client side of
// the one player, sharing the server player's UUID and inventory.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public ClientPacketListener connection;

    public LocalPlayer(ClientLevel level, GameProfile profile, Inventory sharedInventory) {
        super(level, profile, sharedInventory);
    }

    @Override
    public void closeContainer() {
        super.closeContainer();
        if (connection != null) {
            connection.closeContainer();
        }
    }

    @Override
    public ClientLevel level() {
        return (ClientLevel) super.level();
    }
}
