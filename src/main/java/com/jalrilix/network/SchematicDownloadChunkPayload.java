/*
 * Describes one server-to-client slice of a compressed schematic and how it is written to and read
 * from the network buffer. The read method rebuilds the fields in exactly the order write emits
 * them, so the two methods must change together.
 */
package com.jalrilix.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SchematicDownloadChunkPayload(UUID transferId, String name, int chunkIndex, int chunkCount,
        int totalBytes, byte[] data) implements CustomPacketPayload {
    /**
     * Per-chunk byte limit of 24 KiB. The read method rejects larger arrays, and the sender slices
     * transfers at this size.
     */
    public static final int MAX_CHUNK_BYTES = 24576;
    public static final Type<SchematicDownloadChunkPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("jalrilix", "schematic_download_chunk"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicDownloadChunkPayload> STREAM_CODEC =
            StreamCodec.of(SchematicDownloadChunkPayload::write, SchematicDownloadChunkPayload::read);

    private static void write(RegistryFriendlyByteBuf buffer, SchematicDownloadChunkPayload payload) {
        buffer.writeUUID(payload.transferId());
        // The name is capped at 80 characters, and read applies the same cap.
        buffer.writeUtf(payload.name(), 80);
        buffer.writeVarInt(payload.chunkIndex());
        buffer.writeVarInt(payload.chunkCount());
        buffer.writeVarInt(payload.totalBytes());
        buffer.writeByteArray(payload.data());
    }

    private static SchematicDownloadChunkPayload read(RegistryFriendlyByteBuf buffer) {
        return new SchematicDownloadChunkPayload(buffer.readUUID(), buffer.readUtf(80),
                buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readByteArray(MAX_CHUNK_BYTES));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
