/*
 * Reads a local schematic's compressed bytes and sends them to the server as a series of upload
 * payloads, each tagged with a purpose code and container id. Both public entry points read the
 * file and pass the bytes to sendChunks. The cannon path first checks the bytes' SHA-256 against
 * an expected hash. Failures are shown to the player in chat and returned as false.
 */
package com.jalrilix.client;

import com.jalrilix.network.SchematicUploadChunkPayload;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.util.PlayerMessages;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * Uploads a player's local schematic data to the server in chunks.
 *
 * <p>Used for operations that create a Blueprint or that need a cannon's source, after checking that the local
 * bytes match the expected hash.</p>
 */
public final class ClientSchematicTransfer {
    private ClientSchematicTransfer() {
    }

    public static boolean uploadForTable(String name, int containerId) {
        return upload(name, SchematicUploadChunkPayload.PURPOSE_TABLE_CREATE,
                containerId, "Creating Blueprint from local schematic...");
    }

    /**
     * Returns true once every chunk is sent; unlike the table path, no progress message is shown
     * on success.
     */
    public static boolean uploadForCannon(String name, String expectedHash, int containerId) {
        try {
            byte[] bytes = SchematicStorage.readCompressedBytes(name);
            // A blank expected hash skips the check, so any readable local file is sent; otherwise
            // the comparison ignores letter case.
            if (!expectedHash.isBlank()
                    && !expectedHash.equalsIgnoreCase(SchematicStorage.sha256(bytes))) {
                message("Jalrilix: Your local '" + name + "' does not match this Blueprint.", false);
                return false;
            }
            sendChunks(name, SchematicUploadChunkPayload.PURPOSE_CANNON_SESSION, containerId, bytes);
            return true;
        } catch (IOException | IllegalArgumentException exception) {
            message("Jalrilix: Local schematic unavailable: " + readableMessage(exception), false);
            return false;
        }
    }

    private static boolean upload(String fileName, int purpose, int containerId,
                                           String progressMessage) {
        try {
            byte[] bytes = SchematicStorage.readCompressedBytes(fileName);
            sendChunks(fileName, purpose, containerId, bytes);
            message("Jalrilix: " + progressMessage, true);
            return true;
        } catch (IOException | IllegalArgumentException exception) {
            message("Jalrilix: Could not read local schematic: " + readableMessage(exception), false);
            return false;
        }
    }

    private static void sendChunks(String fileName, int purpose, int containerId, byte[] bytes)
            throws IOException {
        // Empty files and files above the storage limit are rejected before any packet goes out;
        // callers catch the IOException and report it.
        if (bytes.length <= 0 || bytes.length > SchematicStorage.MAX_COMPRESSED_FILE_SIZE) {
            throw new IOException("Schematic file is too large");
        }

        String safeName = SchematicStorage.normalizeName(fileName);
        // A new id is drawn per call and carried by every chunk of this upload, along with the
        // chunk count and total length.
        UUID transferId = UUID.randomUUID();
        int chunkSize = SchematicUploadChunkPayload.MAX_CHUNK_BYTES;
        // Ceiling division: with a chunk size of 1000, a 2500-byte file gives (2500 + 999) / 1000
        // = 3 chunks.
        int totalChunks = (bytes.length + chunkSize - 1) / chunkSize;

        for (int index = 0; index < totalChunks; index++) {
            int start = index * chunkSize;
            // The last chunk stops at the end of the data; in that example chunk 2 covers bytes
            // 2000 to 2500.
            int end = Math.min(bytes.length, start + chunkSize);
            ClientPacketDistributor.sendToServer(new SchematicUploadChunkPayload(
                    purpose, containerId, transferId, safeName, index, totalChunks, bytes.length,
                    Arrays.copyOfRange(bytes, start, end)));
        }
    }

    private static void message(String text, boolean actionBar) {
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            PlayerMessages.send(client.player, Component.literal(text), actionBar);
        }
    }

    private static String readableMessage(Throwable throwable) {
        String message = throwable.getMessage();
        // Falls back to the exception's simple class name when it has no usable message.
        return message == null || message.isBlank() ? throwable.getClass().getSimpleName() : message;
    }
}
