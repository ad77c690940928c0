// Stand-in for Minecraft's NbtIo (the real game is not available here): gzip'd binary NBT (type id, name, payload) to and from files.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path path) throws IOException {
        try (OutputStream out = Files.newOutputStream(path)) {
            writeCompressed(tag, out);
        }
    }

    /**
     * The given stream is left open here once the gzip trailer is written, and readCompressed
     * below leaves its stream open too, whereas the game's NbtIo closes the stream it was handed
     * in both directions.
     */
    public static void writeCompressed(CompoundTag tag, OutputStream stream) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(stream);
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(gzip));
        write(tag, out);
        out.flush();
        gzip.finish();
    }

    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return readCompressed(in, accounter);
        }
    }

    public static CompoundTag readCompressed(InputStream stream, NbtAccounter accounter) throws IOException {
        return read(new DataInputStream(new BufferedInputStream(new GZIPInputStream(stream))), accounter);
    }

    /** Writes the root compound uncompressed: type id, empty name, payload. */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag read(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(1);
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a compound, found type " + type);
        readString(in, accounter);
        return (CompoundTag) readPayload(type, in, accounter);
    }

    private static String readString(DataInput in, NbtAccounter accounter) throws IOException {
        accounter.accountBytes(2);
        String value = in.readUTF();
        accounter.accountBytes(value.getBytes(StandardCharsets.UTF_8).length);
        return value;
    }

    private static int readLength(DataInput in, NbtAccounter accounter, int elementBytes) throws IOException {
        accounter.accountBytes(4);
        int length = in.readInt();
        if (length < 0) throw new IOException("Negative NBT length " + length);
        accounter.accountBytes((long) length * elementBytes);
        return length;
    }

    /**
     * Each charge here is the encoded size on the wire: 1 byte for a byte tag, 4 per int, and 2
     * plus the UTF-8 length for a string. The game's NbtAccounter instead charges an estimated
     * in-memory size for each tag, so the same quota admits different data in the two.
     */
    private static Tag readPayload(byte type, DataInput in, NbtAccounter accounter) throws IOException {
        switch (type) {
            case Tag.TAG_BYTE -> { accounter.accountBytes(1); return ByteTag.valueOf(in.readByte()); }
            case Tag.TAG_SHORT -> { accounter.accountBytes(2); return ShortTag.valueOf(in.readShort()); }
            case Tag.TAG_INT -> { accounter.accountBytes(4); return IntTag.valueOf(in.readInt()); }
            case Tag.TAG_LONG -> { accounter.accountBytes(8); return LongTag.valueOf(in.readLong()); }
            case Tag.TAG_FLOAT -> { accounter.accountBytes(4); return FloatTag.valueOf(in.readFloat()); }
            case Tag.TAG_DOUBLE -> { accounter.accountBytes(8); return DoubleTag.valueOf(in.readDouble()); }
            case Tag.TAG_STRING -> { return StringTag.valueOf(readString(in, accounter)); }
            case Tag.TAG_BYTE_ARRAY -> {
                byte[] data = new byte[readLength(in, accounter, 1)];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case Tag.TAG_INT_ARRAY -> {
                int[] data = new int[readLength(in, accounter, 4)];
                for (int i = 0; i < data.length; i++) data[i] = in.readInt();
                return new IntArrayTag(data);
            }
            case Tag.TAG_LONG_ARRAY -> {
                long[] data = new long[readLength(in, accounter, 8)];
                for (int i = 0; i < data.length; i++) data[i] = in.readLong();
                return new LongArrayTag(data);
            }
            case Tag.TAG_LIST -> {
                accounter.pushDepth();
                accounter.accountBytes(1);
                byte elementType = in.readByte();
                int length = readLength(in, accounter, 0);
                if (elementType == Tag.TAG_END && length > 0) throw new IOException("ListTag with elements but no element type");
                ListTag list = new ListTag();
                for (int i = 0; i < length; i++) list.add(readPayload(elementType, in, accounter));
                accounter.popDepth();
                return list;
            }
            case Tag.TAG_COMPOUND -> {
                accounter.pushDepth();
                CompoundTag compound = new CompoundTag();
                while (true) {
                    accounter.accountBytes(1);
                    byte entryType = in.readByte();
                    if (entryType == Tag.TAG_END) break;
                    String name = readString(in, accounter);
                    compound.put(name, readPayload(entryType, in, accounter));
                }
                accounter.popDepth();
                return compound;
            }
            default -> throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
