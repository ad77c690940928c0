/*
 * Moves compressed schematics between server and client in fixed-size slices, and also handles one
 * request that changes the state of an already placed stair. For downloads, the server splits a
 * byte array into chunks that share a random transfer ID; the client collects them in
 * CLIENT_DOWNLOADS until all have arrived, then saves them locally. Uploads go the other way into
 * SERVER_UPLOADS; each is bound to the sending player and, once complete, is decoded and handed to
 * the open Schematic Table or Build Cannon menu. Each incoming chunk first prunes entries idle for
 * over two minutes, and any validation or metadata mismatch drops that transfer and reports the
 * reason to the player.
 */
package com.jalrilix.network;

import com.jalrilix.Jalrilix;
import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.item.BlueprintItem;
import com.jalrilix.menu.BuildCannonMenu;
import com.jalrilix.menu.SchematicTableMenu;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.server.ServerSchematicSessionCache;
import com.jalrilix.util.PlayerMessages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Chunked transport for schematics: server-to-client downloads that are saved
 * locally on the client, and client-to-server uploads of local schematics used
 * by the Schematic Table and Build Cannon.
 */
public final class SchematicTransferNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Upper bound on a whole transfer (16 MiB). It is checked before sending and again on every
     * received chunk.
     */
    private static final int MAX_TRANSFER_BYTES = 16 * 1024 * 1024;
    /**
     * Ceiling division: 16,777,216 / 24,576 is about 682.67, so at most 683 chunks are accepted
     * for one transfer.
     */
    private static final int MAX_CHUNKS =
            (MAX_TRANSFER_BYTES + SchematicDownloadChunkPayload.MAX_CHUNK_BYTES - 1)
                    / SchematicDownloadChunkPayload.MAX_CHUNK_BYTES;
    /**
     * Two minutes in nanoseconds. An assembly that receives no chunk for longer than this is
     * discarded by purgeExpired.
     */
    private static final long ASSEMBLY_TIMEOUT_NANOS = 120_000_000_000L;

    /**
     * Partial downloads on the receiving client, keyed by transfer ID. Entries are removed on
     * completion, on error or on timeout.
     */
    private static final Map<UUID, Assembly> CLIENT_DOWNLOADS = new HashMap<>();
    /**
     * Partial uploads on the server, keyed by the transfer ID the client chose. Each entry records
     * its uploader, so one player has at most one entry at a time.
     */
    private static final Map<UUID, UploadAssembly> SERVER_UPLOADS = new HashMap<>();

    private SchematicTransferNetwork() {
    }

    /**
     * Registers the download handler for the client side, and the upload and stair handlers for
     * the server side, all under a single protocol version.
     */
    public static void onRegisterPayloadHandlers(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToClient(SchematicDownloadChunkPayload.TYPE, SchematicDownloadChunkPayload.STREAM_CODEC,
                SchematicTransferNetwork::handleDownloadChunk);
        registrar.playToServer(SchematicUploadChunkPayload.TYPE, SchematicUploadChunkPayload.STREAM_CODEC,
                SchematicTransferNetwork::handleUploadChunk);
        registrar.playToServer(AutoPlaceStairStatePayload.TYPE, AutoPlaceStairStatePayload.STREAM_CODEC,
                SchematicTransferNetwork::handleAutoPlaceStairState);
    }

    /**
     * Splits compressedBytes into MAX_CHUNK_BYTES slices and sends each one with its index, the
     * chunk count and the total size, so the client can reassemble and check them. An empty array,
     * or one over 16 MiB, sends nothing and only messages the player. Example: 50,000 bytes gives
     * 3 chunks of 24,576, 24,576 and 848 bytes.
     */
    public static void sendLocalSave(ServerPlayer player, String name, byte[] compressedBytes) {
        if (compressedBytes.length <= 0 || compressedBytes.length > MAX_TRANSFER_BYTES) {
            player.sendSystemMessage(Component.literal("Jalrilix: Schematic transfer size is invalid."));
            return;
        }
        // A fresh random ID for each send keeps overlapping transfers to the same client apart.
        UUID transferId = UUID.randomUUID();
        int count = chunkCount(compressedBytes.length, SchematicDownloadChunkPayload.MAX_CHUNK_BYTES);
        for (int index = 0; index < count; index++) {
            int start = index * SchematicDownloadChunkPayload.MAX_CHUNK_BYTES;
            // The last slice is clamped to the end of the array, so it may be shorter than the
            // limit.
            int end = Math.min(compressedBytes.length, start + SchematicDownloadChunkPayload.MAX_CHUNK_BYTES);
            PacketDistributor.sendToPlayer(player, new SchematicDownloadChunkPayload(transferId, name, index, count,
                    compressedBytes.length, Arrays.copyOfRange(compressedBytes, start, end)));
        }
    }

    /**
     * Client-side handler. It validates the chunk and adds it to the assembly for its transfer ID.
     * Once every chunk is present, it saves the joined bytes under the payload name and tells the
     * player.
     */
    private static void handleDownloadChunk(SchematicDownloadChunkPayload payload, IPayloadContext context) {
        // Expired transfers are purged before this chunk is looked up. A transfer that resumes
        // after the timeout therefore starts again with an empty assembly and cannot complete from
        // the remaining chunks alone.
        purgeExpired(CLIENT_DOWNLOADS);
        Player player = context.player();
        try {
            validateChunk(payload.name(), payload.chunkIndex(), payload.chunkCount(), payload.totalBytes(),
                    payload.data());
            Assembly assembly = CLIENT_DOWNLOADS.computeIfAbsent(payload.transferId(),
                    ignored -> new Assembly(payload.name(), payload.chunkCount(), payload.totalBytes()));
            // A chunk whose name, count or total differs from the first chunk seen for this ID
            // aborts the whole transfer.
            if (!assembly.matches(payload.name(), payload.chunkCount(), payload.totalBytes())) {
                CLIENT_DOWNLOADS.remove(payload.transferId());
                throw new IOException("Schematic transfer metadata changed mid-transfer");
            }
            byte[] complete = assembly.accept(payload.chunkIndex(), payload.data());
            // A null result means some chunks are still outstanding.
            if (complete == null) {
                return;
            }
            CLIENT_DOWNLOADS.remove(payload.transferId());
            SchematicStorage.saveCompressedBytes(payload.name(), complete);
            PlayerMessages.send(player, Component.literal("Schematic Saved"), false);
        } catch (IOException | RuntimeException exception) {
            CLIENT_DOWNLOADS.remove(payload.transferId());
            PlayerMessages.send(player, Component.literal("Jalrilix: Could not save local schematic: "
                    + readableMessage(exception)), false);
            Jalrilix.LOGGER.error("Client-local schematic download failed for {}", payload.name(), exception);
        }
    }


    /**
     * Server handler that switches an existing stair to another state of the same stair block. It
     * silently ignores spectators and players who may not build. It also ignores block centres
     * more than 8 blocks away (64 is the squared distance), state IDs whose block is not a stair,
     * and requests that match the current state.
     */
    private static void handleAutoPlaceStairState(AutoPlaceStairStatePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player) || player.isSpectator() || !player.mayBuild()) {
            return;
        }
        BlockPos position = payload.position();
        if (player.distanceToSqr(Vec3.atCenterOf(position)) > 64.0D) {
            return;
        }
        BlockState required = Block.stateById(payload.blockStateId());
        if (!(required.getBlock() instanceof StairBlock)) {
            return;
        }
        ServerLevel level = player.level();
        BlockState current = level.getBlockState(position);
        // Only changes the state of a stair that is already the same block type.
        if (current.getBlock() != required.getBlock() || current.equals(required)) {
            return;
        }
        // The flags send the new state to clients; UPDATE_NEIGHBORS is not among them.
        level.setBlock(position, required, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }

    /**
     * Server handler that mirrors the download path, with two differences. Each assembly is bound
     * to the sending player, the purpose and the menu container ID. The finished bytes go to
     * finishServerUpload rather than to disk. Senders that are not server players are ignored.
     */
    private static void handleUploadChunk(SchematicUploadChunkPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }
        purgeExpired(SERVER_UPLOADS);
        try {
            validateChunk(payload.name(), payload.chunkIndex(), payload.chunkCount(), payload.totalBytes(),
                    payload.data());
            UUID owner = player.getUUID();
            UploadAssembly assembly = SERVER_UPLOADS.get(payload.transferId());
            if (assembly == null) {
                // A player has at most one upload in progress; starting a new one replaces the previous one.
                SERVER_UPLOADS.values().removeIf(existing -> existing.owner.equals(owner));
                assembly = new UploadAssembly(owner, payload.purpose(), payload.containerId(), payload.name(),
                        payload.chunkCount(), payload.totalBytes());
                SERVER_UPLOADS.put(payload.transferId(), assembly);
            }
            // For a newly created assembly this check always passes. For an existing one, it
            // rejects a chunk from a different player, or one with a changed purpose, container,
            // name or size, and drops the stored transfer.
            if (!assembly.matches(owner, payload.purpose(), payload.containerId(), payload.name(),
                    payload.chunkCount(), payload.totalBytes())) {
                SERVER_UPLOADS.remove(payload.transferId());
                throw new IOException("Schematic upload metadata changed mid-transfer");
            }
            byte[] complete = assembly.accept(payload.chunkIndex(), payload.data());
            if (complete == null) {
                return;
            }
            SERVER_UPLOADS.remove(payload.transferId());
            finishServerUpload(player, assembly, complete);
        } catch (IOException | RuntimeException exception) {
            SERVER_UPLOADS.remove(payload.transferId());
            player.sendSystemMessage(Component.literal("Jalrilix: Could not use local schematic: "
                    + readableMessage(exception)));
            Jalrilix.LOGGER.error("Temporary schematic upload failed for {}", payload.name(), exception);
        }
    }

    /**
     * Decodes the complete bytes against the server's block registry, then routes them by purpose.
     * Both routes first require that the player still has a menu of the expected kind open with
     * the same containerId recorded when the upload began. A closed or reopened menu therefore
     * rejects the upload. The table route creates a blueprint. The cannon route checks the
     * blueprint in its slot, then caches the data for that cannon.
     */
    private static void finishServerUpload(ServerPlayer player, UploadAssembly upload, byte[] compressedBytes)
            throws IOException {
        SchematicData data = SchematicStorage.decodeCompressedBytes(compressedBytes,
                player.level().registryAccess().lookupOrThrow(Registries.BLOCK));
        String safeName = SchematicStorage.normalizeName(upload.name);
        // This is a hash of the compressed bytes as received. The cannon route compares it with
        // the hash stored on the blueprint.
        String contentHash = SchematicStorage.sha256(compressedBytes);
        if (upload.purpose == SchematicUploadChunkPayload.PURPOSE_TABLE_CREATE) {
            if (!(player.containerMenu instanceof SchematicTableMenu menu)
                    || menu.containerId != upload.containerId) {
                throw new IOException("Schematic Table is no longer open");
            }
            menu.table().createBlueprintFromLocalSchematic(player, safeName, data, contentHash);
            return;
        }
        if (upload.purpose == SchematicUploadChunkPayload.PURPOSE_CANNON_SESSION) {
            if (!(player.containerMenu instanceof BuildCannonMenu menu)
                    || menu.containerId != upload.containerId) {
                throw new IOException("Build Cannon is no longer open");
            }
            BuildCannonBlockEntity cannon = menu.cannon();
            ItemStack blueprint = cannon.getItem(BuildCannonBlockEntity.BLUEPRINT_SLOT);
            // The blueprint must still name the same normalized schematic that was uploaded.
            if (!BlueprintItem.isBlueprint(blueprint) || !safeName.equals(BlueprintItem.getSchematicName(blueprint))) {
                throw new IOException("The Build Cannon Blueprint changed during synchronization");
            }
            String expectedHash = BlueprintItem.getContentHash(blueprint);
            // A blank stored hash accepts any content. Otherwise the comparison ignores letter
            // case.
            if (!expectedHash.isBlank() && !expectedHash.equalsIgnoreCase(contentHash)) {
                throw new IOException("Your local schematic does not match this Blueprint");
            }
            ServerSchematicSessionCache.put(cannon, safeName, data);
            PlayerMessages.send(player,
                    Component.literal("Jalrilix: Build Cannon schematic synchronized for this session."), true);
            return;
        }
        // Purpose codes other than the two constants fail only here, after the whole upload has
        // been received and decoded.
        throw new IOException("Unknown schematic upload purpose");
    }

    /**
     * Per-chunk checks shared by both directions. The result of normalizeName is unused; any
     * exception it throws rejects the chunk. Whether count agrees with totalBytes is not checked
     * here; the assembly catches size mismatches when it completes.
     */
    private static void validateChunk(String name, int index, int count, int totalBytes, byte[] data)
            throws IOException {
        SchematicStorage.normalizeName(name);
        if (totalBytes <= 0 || totalBytes > MAX_TRANSFER_BYTES) {
            throw new IOException("Schematic transfer is too large");
        }
        if (count <= 0 || count > MAX_CHUNKS) {
            throw new IOException("Invalid schematic chunk count");
        }
        if (index < 0 || index >= count) {
            throw new IOException("Invalid schematic chunk index");
        }
        if (data.length <= 0 || data.length > SchematicDownloadChunkPayload.MAX_CHUNK_BYTES) {
            throw new IOException("Invalid schematic chunk size");
        }
    }

    /**
     * Ceiling division. Example: 24,577 bytes at 24,576 per chunk gives (24,577 + 24,575) / 24,576
     * = 2. Inputs are at most 16 MiB, so the sum stays within int range.
     */
    private static int chunkCount(int totalBytes, int chunkBytes) {
        return (totalBytes + chunkBytes - 1) / chunkBytes;
    }

    /**
     * Compares nanoTime differences rather than absolute values, as that clock requires. An entry
     * whose last chunk arrived more than 120 seconds ago is removed.
     */
    private static <T extends TimedAssembly> void purgeExpired(Map<UUID, T> assemblies) {
        long now = System.nanoTime();
        assemblies.entrySet().removeIf(entry -> now - entry.getValue().lastTouchedNanos > ASSEMBLY_TIMEOUT_NANOS);
    }

    /**
     * Falls back to the exception's simple class name when its message is null or blank.
     */
    private static String readableMessage(Throwable throwable) {
        String message = throwable.getMessage();
        return message == null || message.isBlank() ? throwable.getClass().getSimpleName() : message;
    }


    /**
     * Reassembly buffer shared by both directions. It keeps one slot per chunk index, running
     * counts of chunks and bytes received, and the time of the last chunk for expiry.
     */
    private static class TimedAssembly {
        protected final String name;
        protected final int chunkCount;
        protected final int totalBytes;
        protected final byte[][] chunks;
        protected int receivedChunks;
        protected int receivedBytes;
        protected long lastTouchedNanos = System.nanoTime();

        private TimedAssembly(String name, int chunkCount, int totalBytes) {
            this.name = name;
            this.chunkCount = chunkCount;
            this.totalBytes = totalBytes;
            this.chunks = new byte[chunkCount][];
        }

        protected boolean matches(String name, int chunkCount, int totalBytes) {
            return this.name.equals(name) && this.chunkCount == chunkCount && this.totalBytes == totalBytes;
        }

        /**
         * Stores a chunk only if its slot is empty and refreshes the timestamp either way. It
         * returns the bytes joined in index order once every slot is filled and the total matches;
         * otherwise it returns null. Duplicates are not counted twice. Example: with count 3 and
         * total 50,000, indexes 0 and 2 give 25,424 bytes and a null result; index 1 then
         * completes 50,000 bytes.
         */
        protected byte[] accept(int index, byte[] data) throws IOException {
            lastTouchedNanos = System.nanoTime();
            if (chunks[index] == null) {
                // Cloning means later changes to the caller's array cannot alter the stored chunk.
                chunks[index] = data.clone();
                receivedChunks++;
                receivedBytes += data.length;
                // Fails as soon as the running total overshoots the declared size, without waiting
                // for the remaining chunks.
                if (receivedBytes > totalBytes) {
                    throw new IOException("Schematic transfer exceeded declared size");
                }
            }
            if (receivedChunks != chunkCount) {
                return null;
            }
            if (receivedBytes != totalBytes) {
                throw new IOException("Schematic transfer size did not match declared size");
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream(totalBytes);
            for (byte[] chunk : chunks) {
                if (chunk == null) {
                    throw new IOException("Schematic transfer is missing a chunk");
                }
                output.writeBytes(chunk);
            }
            return output.toByteArray();
        }
    }

    /**
     * Client download buffer with no state beyond the base class.
     */
    private static final class Assembly extends TimedAssembly {
        private Assembly(String name, int chunkCount, int totalBytes) {
            super(name, chunkCount, totalBytes);
        }
    }

    /**
     * Server upload buffer that also records the sender, the purpose and the target menu
     * container, all of which are compared on every chunk.
     */
    private static final class UploadAssembly extends TimedAssembly {
        private final UUID owner;
        private final int purpose;
        private final int containerId;

        private UploadAssembly(UUID owner, int purpose, int containerId, String name, int chunkCount,
                int totalBytes) {
            super(name, chunkCount, totalBytes);
            this.owner = owner;
            this.purpose = purpose;
            this.containerId = containerId;
        }

        /**
         * Extends the base name, count and size match with the owner, purpose and container.
         */
        private boolean matches(UUID owner, int purpose, int containerId, String name, int chunkCount,
                int totalBytes) {
            return this.owner.equals(owner) && this.purpose == purpose && this.containerId == containerId
                    && super.matches(name, chunkCount, totalBytes);
        }
    }
}
