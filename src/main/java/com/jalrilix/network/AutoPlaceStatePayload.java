/*
 * Network payload carrying a block position and a numeric block-state id, written as a packed long
 * and then a VarInt; read must take the fields in that same order.
 */
package com.jalrilix.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record AutoPlaceStatePayload(BlockPos position, int blockStateId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AutoPlaceStatePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("jalrilix",
                    "auto_place_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AutoPlaceStatePayload> STREAM_CODEC =
            StreamCodec.of(AutoPlaceStatePayload::write, AutoPlaceStatePayload::read);

    private static void write(RegistryFriendlyByteBuf buffer, AutoPlaceStatePayload payload) {
        // BlockPos.asLong packs x, y and z into one long, which BlockPos.of unpacks on read.
        buffer.writeLong(payload.position().asLong());
        // A VarInt takes fewer bytes for small ids than a fixed four-byte int.
        buffer.writeVarInt(payload.blockStateId());
    }

    private static AutoPlaceStatePayload read(RegistryFriendlyByteBuf buffer) {
        return new AutoPlaceStatePayload(BlockPos.of(buffer.readLong()), buffer.readVarInt());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
