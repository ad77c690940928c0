// Stand-in for NeoForge's server-to-client sending (NeoForge is not available here): encodes the
// payload with its codec, decodes it and runs the client handler with the client's player.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    /** Host hook: the client-side player that receives packets sent to a server player. */
    public static java.util.function.Function<ServerPlayer, Player> clientPlayerOf = player -> null;

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... others) {
        Player receiver = clientPlayerOf.apply(player);
        // Handlers run at once here; NeoForge sends packets instead.
        Loopback.deliver(PayloadRegistrar.TO_CLIENT, payload, receiver);
        for (CustomPacketPayload other : others) {
            Loopback.deliver(PayloadRegistrar.TO_CLIENT, other, receiver);
        }
    }
}
