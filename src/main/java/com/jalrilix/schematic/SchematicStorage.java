/*
 * Keeps schematics as compressed NBT files under the game directory's jalrilix/schematics folder,
 * each named by a normalized name plus the .jalrilix extension, and also turns schematics into
 * byte arrays and back for transfer. Every caller-supplied name goes through normalizeName, either
 * directly or via resolveExisting, so file names hold only letters, digits, dot, underscore and
 * hyphen. Writers stage data in a temporary file and move it over the target only after the checks
 * pass. Readers cap the compressed size at 16 MiB and give NbtAccounter a 64 MiB quota for
 * decompression, then hand the tag to SchematicSerializer.
 */
package com.jalrilix.schematic;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.FMLPaths;

public final class SchematicStorage {
    public static final String EXTENSION = ".jalrilix";
    /**
     * Limit on the compressed file size, 16 MiB = 16,777,216 bytes; writers and readers check the
     * same bound, so anything save writes can be read back by load.
     */
    public static final long MAX_COMPRESSED_FILE_SIZE = 16L * 1024L * 1024L;
    /**
     * Quota given to NbtAccounter when reading, so a small compressed file that expands past 64
     * MiB of NBT fails while reading instead of growing without bound.
     */
    public static final long MAX_DECOMPRESSED_NBT_SIZE = 64L * 1024L * 1024L;

    private SchematicStorage() {
    }

    /**
     * Resolved again on every call and never created here, which is why the writers and listNames
     * call Files.createDirectories first.
     */
    public static Path directory() {
        return FMLPaths.GAMEDIR.get().resolve("jalrilix").resolve("schematics");
    }

    public static Path save(SchematicData data) throws IOException {
        Files.createDirectories(directory());
        String safeName = normalizeName(data.metadata().name());
        Path target = directory().resolve(safeName + EXTENSION);
        // The staging file sits next to the target so the move stays on one file store, and its
        // trailing .tmp keeps it out of listNames, which only accepts names ending in the
        // extension.
        Path temp = directory().resolve(safeName + EXTENSION + ".tmp");
        try {
            NbtIo.writeCompressed(SchematicSerializer.toTag(data), temp);
            long compressedSize = Files.size(temp);
            // The compressed size is only known after writing, so an oversized result is rejected
            // here and the finally block removes the temp, leaving any existing target untouched.
            if (compressedSize > MAX_COMPRESSED_FILE_SIZE) {
                throw new IOException("Schematic is too large after compression (maximum is 16 MiB)");
            }
            try {
                // ATOMIC_MOVE means readers see either the old file or the new one, never a
                // partial one; if the file system refuses it, a plain replacing move is used
                // instead.
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return target;
        } finally {
            // After a successful move the temp no longer exists and this does nothing; after any
            // failure it removes the leftover.
            Files.deleteIfExists(temp);
        }
    }

    public static byte[] encodeCompressed(SchematicData data) throws IOException {
        Path temp = Files.createTempFile("jalrilix-transfer-", ".tmp");
        try {
            NbtIo.writeCompressed(SchematicSerializer.toTag(data), temp);
            long size = Files.size(temp);
            // A zero-length result is refused as well as one above 16 MiB, matching the 1..16 MiB
            // range that decodeCompressedBytes and saveCompressedBytes accept.
            if (size <= 0L || size > MAX_COMPRESSED_FILE_SIZE) {
                throw new IOException("Schematic is too large after compression (maximum is 16 MiB)");
            }
            return Files.readAllBytes(temp);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /**
     * Returns the stored file unparsed; because the name is normalized first, "My House" and
     * "My_House" read the same file.
     */
    public static byte[] readCompressedBytes(String name) throws IOException {
        Path path = resolveExisting(name);
        long size = Files.size(path);
        if (size <= 0L || size > MAX_COMPRESSED_FILE_SIZE) {
            throw new IOException("Schematic file is too large (maximum compressed size is 16 MiB)");
        }
        return Files.readAllBytes(path);
    }

    public static SchematicData decodeCompressedBytes(byte[] bytes, HolderGetter<Block> blockLookup) throws IOException {
        // The byte array is checked against the same 1..16 MiB range before anything is written to
        // disk.
        if (bytes == null || bytes.length <= 0 || bytes.length > MAX_COMPRESSED_FILE_SIZE) {
            throw new IOException("Invalid compressed schematic size");
        }

        Path temp = Files.createTempFile("jalrilix-decode-", ".tmp");
        try {
            Files.write(temp, bytes);
            CompoundTag root = NbtIo.readCompressed(temp, NbtAccounter.create(MAX_DECOMPRESSED_NBT_SIZE));
            return SchematicSerializer.fromTag(root, blockLookup);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /**
     * Stores bytes received from elsewhere only after they decompress within the NBT limit and
     * carry format "jalrilix".
     */
    public static Path saveCompressedBytes(String name, byte[] bytes) throws IOException {
        if (bytes == null || bytes.length <= 0 || bytes.length > MAX_COMPRESSED_FILE_SIZE) {
            throw new IOException("Invalid compressed schematic size");
        }

        Files.createDirectories(directory());
        String safeName = normalizeName(name);
        Path target = directory().resolve(safeName + EXTENSION);
        // The .download.tmp suffix keeps this staging file apart from the one save uses for the
        // same name, and also out of listNames.
        Path temp = directory().resolve(safeName + EXTENSION + ".download.tmp");
        try {
            Files.write(temp, bytes);
            if (Files.size(temp) > MAX_COMPRESSED_FILE_SIZE) {
                throw new IOException("Schematic file is too large (maximum compressed size is 16 MiB)");
            }
            // Fully decompressing under the quota shows the bytes are readable NBT within the
            // limits before the target is replaced; a failure throws here and the finally block
            // removes the temp.
            CompoundTag root = NbtIo.readCompressed(temp, NbtAccounter.create(MAX_DECOMPRESSED_NBT_SIZE));
            // getStringOr yields "" when the tag has no format entry, so a missing format is
            // rejected the same way as a different one.
            if (!"jalrilix".equals(root.getStringOr("format", ""))) {
                throw new IOException("Not a Jalrilix schematic");
            }
            try {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
            }
            return target;
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    /**
     * Returns 64 lowercase hex characters, two for each of the 32 digest bytes.
     */
    public static String sha256(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte value : digest) {
                // value & 0xFF widens the byte to an int in 0..255, so each byte prints as exactly
                // two digits, e.g. -1 as ff.
                builder.append(String.format(Locale.ROOT, "%02x", value & 0xFF));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException impossible) {
            // Every Java platform is required to provide SHA-256, so this is not expected to run.
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }

    public static SchematicData load(String name, HolderGetter<Block> blockLookup) throws IOException {
        Path path = resolveExisting(name);
        long fileSize = Files.size(path);
        // Oversized files are refused before any decompression; the 64 MiB quota then bounds the
        // expanded NBT.
        if (fileSize > MAX_COMPRESSED_FILE_SIZE) {
            throw new IOException("Schematic file is too large (maximum compressed size is 16 MiB)");
        }

        CompoundTag root = NbtIo.readCompressed(path, NbtAccounter.create(MAX_DECOMPRESSED_NBT_SIZE));
        return SchematicSerializer.fromTag(root, blockLookup);
    }

    /**
     * Returns bare names without the extension in String order, so uppercase sorts before
     * lowercase; an empty folder gives an empty list.
     */
    public static List<String> listNames() throws IOException {
        Files.createDirectories(directory());
        try (Stream<Path> paths = Files.list(directory())) {
            return paths.filter(Files::isRegularFile)
                    .map(path -> path.getFileName().toString())
                    .filter(name -> name.toLowerCase(Locale.ROOT).endsWith(EXTENSION))
                    .map(name -> name.substring(0, name.length() - EXTENSION.length()))
                    .sorted(Comparator.naturalOrder())
                    .toList();
        }
    }

    /**
     * Returns false when no file exists under the normalized name; a name that normalizes to
     * nothing becomes an IOException, so callers handle a single exception type.
     */
    public static boolean delete(String name) throws IOException {
        Files.createDirectories(directory());
        final String safeName;
        try {
            safeName = normalizeName(name);
        } catch (IllegalArgumentException exception) {
            throw new IOException(exception.getMessage(), exception);
        }
        return Files.deleteIfExists(directory().resolve(safeName + EXTENSION));
    }

    /**
     * Example: "  My House!.jalrilix" becomes "My_House_". That collapses and trims to
     * "My_House". Throws IllegalArgumentException when nothing is left, and cuts the result to 80
     * characters.
     */
    public static String normalizeName(String input) {
        String name = input == null ? "" : input.trim();
        if (name.toLowerCase(Locale.ROOT).endsWith(EXTENSION)) {
            name = name.substring(0, name.length() - EXTENSION.length());
        }
        // Only letters, digits, dot, underscore and hyphen remain, so / and \ cannot reach the
        // resolved path.
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        name = name.replaceAll("_+", "_");
        // Stripping leading dots also turns ".." into an empty name, which is rejected, while
        // inner dots as in "a..b" stay.
        name = name.replaceAll("^[._-]+|[._-]+$", "");
        if (name.isBlank()) {
            throw new IllegalArgumentException("Schematic name must contain letters or numbers");
        }
        // The cut comes after edge trimming, so a result cut at 80 may still end in _, . or -.
        if (name.length() > 80) {
            name = name.substring(0, 80);
        }
        return name;
    }

    /**
     * Maps a caller's name to an existing regular file in the folder and turns normalization
     * failures into IOException; the not-found message shows the normalized form, not the raw
     * input.
     */
    private static Path resolveExisting(String input) throws IOException {
        final String safeName;
        try {
            safeName = normalizeName(input);
        } catch (IllegalArgumentException exception) {
            throw new IOException(exception.getMessage(), exception);
        }
        Path path = directory().resolve(safeName + EXTENSION);
        if (!Files.isRegularFile(path)) {
            throw new IOException("Schematic not found: " + safeName);
        }
        return path;
    }
}
