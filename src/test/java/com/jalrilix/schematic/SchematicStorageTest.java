/*
 * Checks SchematicStorage's name normalisation, its size limits on compressed bytes and on files,
 * and that received bytes are stored only when they decode as a Jalrilix schematic. The tests
 * write real files into SchematicStorage.directory() and delete them in finally blocks, so a
 * failed assertion leaves nothing behind.
 */
package com.jalrilix.schematic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;

class SchematicStorageTest {
    @Test
    void namesAreCleanedToSafeFileNamesOrRefused() {
        // From the expected values, a space becomes an underscore and "!" is dropped, the "../../"
        // prefix and a leading dot vanish while the inner slash becomes "_", dots and dashes
        // inside a name stay, and the extension is stripped whatever its case.
        assertEquals(List.of("My_House", "etc_passwd", "hidden", "a.b-c", "Castle"),
                List.of(SchematicStorage.normalizeName("  My House!.jalrilix"), SchematicStorage.normalizeName("../../etc/passwd"),
                        SchematicStorage.normalizeName(".hidden"), SchematicStorage.normalizeName("a.b-c"),
                        SchematicStorage.normalizeName("Castle.JALRILIX")));
        // A name longer than 80 characters is cut to its first 80 characters rather than refused.
        assertEquals("x".repeat(80), SchematicStorage.normalizeName("x".repeat(100)));
        // Each of these leaves no letters or digits once cleaned (null, blank, punctuation only,
        // or only the extension), so each must be refused with the same message.
        for (String bad : new String[]{null, "", "  ", "._-", "!!!", ".jalrilix"}) {
            assertEquals("Schematic name must contain letters or numbers",
                    assertThrows(IllegalArgumentException.class, () -> SchematicStorage.normalizeName(bad)).getMessage());
        }
    }

    @Test
    void sizeLimitsAreEnforcedBeforeReading() throws IOException {
        // This is the smallest size that must fail, one byte over the limit.
        byte[] tooBig = new byte[(int) SchematicStorage.MAX_COMPRESSED_FILE_SIZE + 1];
        // An empty array and an over-limit array must each be refused by both saving and decoding,
        // with the size message rather than a format error.
        for (byte[] bytes : new byte[][]{new byte[0], tooBig}) {
            assertEquals("Invalid compressed schematic size",
                    assertThrows(IOException.class, () -> SchematicStorage.saveCompressedBytes("limit_test", bytes)).getMessage());
            assertEquals("Invalid compressed schematic size",
                    assertThrows(IOException.class, () -> SchematicStorage.decodeCompressedBytes(bytes, null)).getMessage());
        }
        // The directory may not exist yet on a fresh run, and RandomAccessFile cannot create
        // missing parents.
        Files.createDirectories(SchematicStorage.directory());
        Path huge = SchematicStorage.directory().resolve("limit_test.jalrilix");
        // setLength grows the file to one byte over the limit without writing any content, so load
        // and readCompressedBytes must refuse it from its length alone.
        try (RandomAccessFile file = new RandomAccessFile(huge.toFile(), "rw")) {
            file.setLength(SchematicStorage.MAX_COMPRESSED_FILE_SIZE + 1);
        }
        try {
            String message = "Schematic file is too large (maximum compressed size is 16 MiB)";
            assertEquals(message, assertThrows(IOException.class, () -> SchematicStorage.load("limit_test", null)).getMessage());
            assertEquals(message, assertThrows(IOException.class, () -> SchematicStorage.readCompressedBytes("limit_test")).getMessage());
        } finally {
            Files.deleteIfExists(huge);
        }
    }

    @Test
    void receivedBytesAreStoredOnlyWhenTheyAreAJalrilixSchematic() throws IOException {
        // This is valid gzip-compressed NBT whose format tag names another format, so it
        // decompresses but must fail the Jalrilix check.
        CompoundTag other = new CompoundTag();
        other.putString("format", "litematic");
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        NbtIo.writeCompressed(other, gzip);
        Path target = SchematicStorage.directory().resolve("received_test.jalrilix");
        assertEquals("Not a Jalrilix schematic", assertThrows(IOException.class,
                () -> SchematicStorage.saveCompressedBytes("received_test", gzip.toByteArray())).getMessage());
        // A refused save must leave neither the target file nor its ".download.tmp" file behind.
        assertFalse(Files.exists(target));
        assertFalse(Files.exists(SchematicStorage.directory().resolve("received_test.jalrilix.download.tmp")));

        byte[] good = SchematicStorage.encodeCompressed(SchematicSerializerTest.sample("whatever"));
        try {
            // "received test" normalises to "received_test", so the returned path is the same
            // target that the failed save did not create.
            assertEquals(target, SchematicStorage.saveCompressedBytes("received test", good));
            // The stored file must hold exactly the received bytes, not a re-encoded copy.
            assertArrayEquals(good, SchematicStorage.readCompressedBytes("received_test"));
        } finally {
            Files.deleteIfExists(target);
        }
    }
}
