// Stand-in for NeoForge's client-to-server sending (NeoForge is not available here): the server
// handler runs with the server player.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.Loopback;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    /** Host hook: the server player that receives what the client sends. */
    public static java.util.function.Supplier<Player> serverPlayer = () -> null;

    private ClientPacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... others) {
        // Runs the handler at once, unlike NeoForge's network send.
        Loopback.deliver(PayloadRegistrar.TO_SERVER, payload, serverPlayer.get());
        for (CustomPacketPayload other : others) {
            Loopback.deliver(PayloadRegistrar.TO_SERVER, other, serverPlayer.get());
        }
    }
}
