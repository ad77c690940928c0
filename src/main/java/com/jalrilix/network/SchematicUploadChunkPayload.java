/*
 * Describes one client-to-server slice of a compressed schematic. Each slice is tagged with what
 * the server should do once the upload is complete, and with the container ID of the menu it
 * belongs to. The fields are written and read in the same fixed order.
 */
package com.jalrilix.network;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SchematicUploadChunkPayload(int purpose, int containerId, UUID transferId, String name, int chunkIndex,
        int chunkCount, int totalBytes, byte[] data) implements CustomPacketPayload {
    /**
     * Purpose codes checked by the server only after an upload completes. Any other value fails at
     * that point with an unknown-purpose error.
     */
    public static final int PURPOSE_TABLE_CREATE = 1;
    public static final int PURPOSE_CANNON_SESSION = 2;
    /**
     * Same 24,576-byte limit as downloads. The server validates upload chunk sizes against the
     * download constant, so the two values must stay equal.
     */
    public static final int MAX_CHUNK_BYTES = 24576;
    public static final Type<SchematicUploadChunkPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("jalrilix", "schematic_upload_chunk"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SchematicUploadChunkPayload> STREAM_CODEC =
            StreamCodec.of(SchematicUploadChunkPayload::write, SchematicUploadChunkPayload::read);

    private static void write(RegistryFriendlyByteBuf buffer, SchematicUploadChunkPayload payload) {
        buffer.writeVarInt(payload.purpose());
        buffer.writeVarInt(payload.containerId());
        buffer.writeUUID(payload.transferId());
        buffer.writeUtf(payload.name(), 80);
        buffer.writeVarInt(payload.chunkIndex());
        buffer.writeVarInt(payload.chunkCount());
        buffer.writeVarInt(payload.totalBytes());
        buffer.writeByteArray(payload.data());
    }

    private static SchematicUploadChunkPayload read(RegistryFriendlyByteBuf buffer) {
        // The argument order must mirror write: purpose, container, transfer ID, name, index,
        // count, total, data.
        return new SchematicUploadChunkPayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readUUID(),
                buffer.readUtf(80), buffer.readVarInt(), buffer.readVarInt(),
                buffer.readVarInt(), buffer.readByteArray(MAX_CHUNK_BYTES));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
