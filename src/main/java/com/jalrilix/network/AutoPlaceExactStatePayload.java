/*
 * Sends a block position paired with one exact block state as a custom network payload. The state
 * goes over the wire as its single numeric id, written after the position and read back in the
 * same order.
 */
package com.jalrilix.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public record AutoPlaceExactStatePayload(BlockPos position, BlockState requiredState) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AutoPlaceExactStatePayload> TYPE = new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("jalrilix", "auto_place_exact_state"));
    public static final StreamCodec<RegistryFriendlyByteBuf, AutoPlaceExactStatePayload> STREAM_CODEC = StreamCodec.of(
            AutoPlaceExactStatePayload::write,
            AutoPlaceExactStatePayload::read
    );

    private static void write(RegistryFriendlyByteBuf buffer, AutoPlaceExactStatePayload payload) {
        buffer.writeBlockPos(payload.position());
        // Block.getId covers the whole state, including its property values, so the exact variant
        // travels, not just the block type.
        buffer.writeVarInt(Block.getId(payload.requiredState()));
    }

    private static AutoPlaceExactStatePayload read(RegistryFriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the position is read before the state id,
        // matching the order in write.
        return new AutoPlaceExactStatePayload(buffer.readBlockPos(), Block.stateById(buffer.readVarInt()));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
