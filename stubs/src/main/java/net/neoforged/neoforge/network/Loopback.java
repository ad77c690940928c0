// Stand-in host part (NeoForge is not available here): the in-memory connection; a payload goes
// through its STREAM_CODEC into bytes and back before its handler runs.
package net.neoforged.neoforge.network;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Loopback {
    private Loopback() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(Map<Identifier, PayloadRegistrar.Registration<?>> handlers, CustomPacketPayload payload, Player receiver) {
        PayloadRegistrar.Registration registration = handlers.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type().id());
        }
        RegistryFriendlyByteBuf out = new RegistryFriendlyByteBuf();
        registration.codec().encode(out, payload);
        RegistryFriendlyByteBuf in = new RegistryFriendlyByteBuf(out.toByteArray());
        Object decoded = registration.codec().decode(in);
        registration.handler().handle(decoded, () -> receiver);
    }
}
