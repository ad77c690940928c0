/*
 * Sends SchematicDownloadChunkPayload through the loopback to the client and reads chat to see how
 * the client joins chunks into a local schematic file. A transfer is keyed by its UUID and carries
 * a chunk index, a chunk count and a declared total byte size. Once every chunk has arrived, the
 * joined bytes are written to the schematics directory and "Schematic Saved" appears. A chunk that
 * breaks a rule yields one FAILED message and drops its transfer.
 */
package com.jalrilix.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jalrilix.TestGame;
import com.jalrilix.schematic.SchematicSerializerTest;
import com.jalrilix.schematic.SchematicStorage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.level.ChatLog;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SchematicTransferNetworkTest {
    private static final String FAILED = "Jalrilix: Could not save local schematic: ";
    private static final Path TARGET = SchematicStorage.directory().resolve("transfer_test.jalrilix");

    /** Sends one download chunk through the loopback to the client and returns the chat it caused. */
    private static List<String> send(UUID id, String name, int index, int count, int total, byte[] data) {
        // Counting chat lines before sending lets newChat return only the lines this chunk caused.
        int before = ChatLog.lines().size();
        PacketDistributor.sendToPlayer(TestGame.host().serverPlayer(),
                new SchematicDownloadChunkPayload(id, name, index, count, total, data));
        return TestGame.newChat(before);
    }

    @Test
    void chunksArrivingOutOfOrderAreJoinedAndSaved() throws IOException {
        byte[] bytes = SchematicStorage.encodeCompressed(SchematicSerializerTest.sample("transfer_test"));
        // The encoded bytes are split in two: the first half bytes go into chunk 0 and the rest
        // into chunk 1.
        int half = bytes.length / 2;
        UUID id = UUID.randomUUID();
        try {
            // Chunk 1 arrives first and then again as a duplicate; neither completes the transfer
            // nor produces chat.
            assertEquals(List.of(), send(id, "transfer_test", 1, 2, bytes.length, Arrays.copyOfRange(bytes, half, bytes.length)));
            assertEquals(List.of(), send(id, "transfer_test", 1, 2, bytes.length, Arrays.copyOfRange(bytes, half, bytes.length)));
            assertFalse(Files.exists(TARGET));
            // Chunk 0 completes the transfer, and the file must match the original bytes exactly,
            // which shows the chunks were joined in index order.
            assertEquals(List.of("Schematic Saved"), send(id, "transfer_test", 0, 2, bytes.length, Arrays.copyOf(bytes, half)));
            assertArrayEquals(bytes, Files.readAllBytes(TARGET));
        } finally {
            Files.deleteIfExists(TARGET);
        }
    }

    /**
     * Each row breaks one rule. Indexes 2 and -1 fall outside 0 to 1 for a count of 2. Counts of 0
     * and 684 are refused. A total of 0 is refused, and so is 16777217, one more than 16 x 1024 x
     * 1024. An empty chunk is refused, as is a name without letters or digits. Four zero bytes
     * pass every check but fail decompression as not GZIP.
     */
    @ParameterizedTest
    @CsvSource({
            "transfer_test, 2, 2, 4, 1, Invalid schematic chunk index",
            "transfer_test, -1, 2, 4, 1, Invalid schematic chunk index",
            "transfer_test, 0, 0, 4, 1, Invalid schematic chunk count",
            "transfer_test, 0, 684, 4, 1, Invalid schematic chunk count",
            "transfer_test, 0, 1, 0, 1, Schematic transfer is too large",
            "transfer_test, 0, 1, 16777217, 1, Schematic transfer is too large",
            "transfer_test, 0, 1, 4, 0, Invalid schematic chunk size",
            "'._-', 0, 1, 4, 4, Schematic name must contain letters or numbers",
            "transfer_test, 0, 1, 4, 4, Not in GZIP format",
    })
    void aChunkThatBreaksARuleIsRefusedInChat(String name, int index, int count, int total, int length, String message) {
        assertEquals(List.of(FAILED + message), send(UUID.randomUUID(), name, index, count, total, new byte[length]));
        // A refused chunk leaves no file behind.
        assertFalse(Files.exists(TARGET));
    }

    @Test
    void chunksMustAgreeWithTheFirstOneAndItsDeclaredSize() {
        UUID changed = UUID.randomUUID();
        assertEquals(List.of(), send(changed, "transfer_test", 0, 2, 4, new byte[2]));
        // The first chunk declared a total of 4, so a chunk declaring 5 is refused. Resending the
        // same chunk with the same id then gives no chat, because the dropped transfer starts
        // afresh.
        assertEquals(List.of(FAILED + "Schematic transfer metadata changed mid-transfer"),
                send(changed, "transfer_test", 1, 2, 5, new byte[2]));
        // The broken transfer was dropped: the same id starts afresh.
        assertEquals(List.of(), send(changed, "transfer_test", 1, 2, 5, new byte[2]));

        UUID over = UUID.randomUUID();
        // Two 2-byte chunks make 4 bytes against a declared 3, so the second chunk overflows.
        assertEquals(List.of(), send(over, "transfer_test", 0, 2, 3, new byte[2]));
        assertEquals(List.of(FAILED + "Schematic transfer exceeded declared size"), send(over, "transfer_test", 1, 2, 3, new byte[2]));
        UUID under = UUID.randomUUID();
        // Two 1-byte chunks make only 2 bytes against a declared 5, so the check fails once the
        // last chunk is in.
        assertEquals(List.of(), send(under, "transfer_test", 0, 2, 5, new byte[1]));
        assertEquals(List.of(FAILED + "Schematic transfer size did not match declared size"),
                send(under, "transfer_test", 1, 2, 5, new byte[1]));
        assertFalse(Files.exists(TARGET));
    }
}
