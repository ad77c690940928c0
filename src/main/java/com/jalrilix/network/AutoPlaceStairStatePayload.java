package com.jalrilix.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client-to-server request to set the stair at a position to the given
 * block-state ID. The server only applies it to a stair of the same block
 * within range of a player who may build.
 */
public record AutoPlaceStairStatePayload(BlockPos position, int blockStateId) implements CustomPacketPayload {
    /**
     * The channel ID must be identical on client and server, or the payload is not recognised.
     */
    public static final Type<AutoPlaceStairStatePayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("jalrilix", "auto_place_stair_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AutoPlaceStairStatePayload> STREAM_CODEC =
            StreamCodec.of(AutoPlaceStairStatePayload::write, AutoPlaceStairStatePayload::read);

    /**
     * The field order here must match read(): the position packed into one long, then the global
     * block-state ID.
     */
    private static void write(RegistryFriendlyByteBuf buffer, AutoPlaceStairStatePayload payload) {
        buffer.writeLong(payload.position().asLong());
        buffer.writeVarInt(payload.blockStateId());
    }

    /**
     * The distance, block and stair checks are left to the server handler; decoding accepts any
     * value.
     */
    private static AutoPlaceStairStatePayload read(RegistryFriendlyByteBuf buffer) {
        return new AutoPlaceStairStatePayload(BlockPos.of(buffer.readLong()), buffer.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
