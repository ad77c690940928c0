/*
 * Converts SchematicData to and from an NBT compound marked with the format id "jalrilix". toTag
 * always writes version 3: metadata, a size array, a palette of block states, a dense block_states
 * array, and lists of block entities and entities. fromTag accepts versions 1 to 3. It checks the
 * dimensions, the volume against the scanner's limit, every palette index and every position.
 * Version 3 is read from the dense array and older versions from a sparse "blocks" list; block
 * entities and entities are read only from version 2 on. Problems while reading raise IOException,
 * and problems while writing raise IllegalArgumentException.
 */
package com.jalrilix.schematic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class SchematicSerializer {
    public static final String FORMAT_ID = "jalrilix";
    /**
     * Written by toTag and also recorded in the metadata by the scanner; fromTag rejects any
     * version above this.
     */
    public static final int FORMAT_VERSION = 3;
    private static final int MIN_SUPPORTED_FORMAT_VERSION = 1;

    private SchematicSerializer() {
    }

    /**
     * Requires the blocks to cover every position inside the size exactly once. Out-of-range
     * positions, duplicate positions and gaps each raise IllegalArgumentException before anything
     * is returned.
     */
    public static CompoundTag toTag(SchematicData data) {
        CompoundTag root = new CompoundTag();
        root.putString("format", FORMAT_ID);
        root.putInt("format_version", FORMAT_VERSION);

        CompoundTag metadata = new CompoundTag();
        metadata.putString("name", data.metadata().name());
        metadata.putString("author", data.metadata().author());
        metadata.putString("minecraft_version", data.metadata().minecraftVersion());
        metadata.putLong("created_at", data.metadata().createdAtEpochMillis());
        root.put("metadata", metadata);

        root.putIntArray("size", new int[]{data.sizeX(), data.sizeY(), data.sizeZ()});

        ListTag palette = new ListTag();
        for (BlockState state : data.palette()) palette.add(NbtUtils.writeBlockState(state));
        root.put("palette", palette);

        // toIntExact throws ArithmeticException when the volume is beyond int range, rather than
        // making a wrapped array size.
        int volume = Math.toIntExact(data.volume());
        int[] blockStates = new int[volume];
        // Every cell starts at -1, which lets the loop below detect duplicates and the check after
        // it detect gaps.
        Arrays.fill(blockStates, -1);
        for (SchematicBlock block : data.blocks()) {
            BlockPos pos = block.relativePos();
            // For a 4×2×3 size, position (1,1,2) maps to 1 + 4*(2 + 3*1) = 21.
            int index = linearIndex(pos.getX(), pos.getY(), pos.getZ(), data.sizeX(), data.sizeY(), data.sizeZ());
            if (index < 0) throw new IllegalArgumentException("Block position outside schematic dimensions");
            if (blockStates[index] != -1) {
                throw new IllegalArgumentException("Duplicate block position in schematic: " + pos);
            }
            blockStates[index] = block.paletteIndex();
        }
        // Any cell still below zero after the fill makes the whole write fail.
        for (int i = 0; i < blockStates.length; i++) {
            if (blockStates[i] < 0) {
                throw new IllegalArgumentException("Schematic is missing one or more block positions");
            }
        }
        root.putIntArray("block_states", blockStates);

        ListTag blockEntities = new ListTag();
        for (SchematicBlockEntity blockEntity : data.blockEntities()) {
            CompoundTag entry = new CompoundTag();
            BlockPos pos = blockEntity.relativePos();
            entry.putIntArray("pos", new int[]{pos.getX(), pos.getY(), pos.getZ()});
            entry.put("data", blockEntity.data());
            blockEntities.add(entry);
        }
        root.put("block_entities", blockEntities);

        ListTag entities = new ListTag();
        for (SchematicEntity entity : data.entities()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("type", entity.entityTypeId());
            entry.putDouble("x", entity.relativeX());
            entry.putDouble("y", entity.relativeY());
            entry.putDouble("z", entity.relativeZ());
            entry.putFloat("yaw", entity.yaw());
            entry.putFloat("pitch", entity.pitch());
            // Anchor and facing are written only as a pair. fromTag needs a valid facing whenever
            // an anchor is present.
            if (entity.hangingAnchorRelative() != null && entity.hangingFacing() != null) {
                BlockPos anchor = entity.hangingAnchorRelative();
                entry.putIntArray("anchor", new int[]{anchor.getX(), anchor.getY(), anchor.getZ()});
                entry.putString("facing", entity.hangingFacing().getName());
            }
            entry.put("data", entity.data());
            entities.add(entry);
        }
        root.put("entities", entities);
        return root;
    }

    /**
     * Each missing key reads as a default, and that default then fails the matching check, so an
     * incomplete tag raises IOException instead of yielding partial data.
     */
    public static SchematicData fromTag(CompoundTag root, HolderGetter<Block> blockLookup) throws IOException {
        if (!FORMAT_ID.equals(root.getStringOr("format", ""))) {
            throw new IOException("Not a Jalrilix schematic");
        }
        int formatVersion = root.getIntOr("format_version", 0);
        // A missing version reads as 0, which is below the minimum and is rejected.
        if (formatVersion < MIN_SUPPORTED_FORMAT_VERSION || formatVersion > FORMAT_VERSION) {
            throw new IOException("Unsupported Jalrilix schematic format version: " + formatVersion);
        }

        int[] size = root.getIntArray("size").orElseGet(() -> new int[0]);
        if (size.length != 3 || size[0] <= 0 || size[1] <= 0 || size[2] <= 0) {
            throw new IOException("Invalid schematic dimensions");
        }
        // Multiplies in long so that large sizes cannot wrap around; 2000×2000×2000 is
        // 8,000,000,000, which is beyond int range and is then rejected by the limit.
        long volume = (long) size[0] * size[1] * size[2];
        if (volume > SchematicScanner.MAX_SCAN_VOLUME) {
            throw new IOException("Schematic exceeds the current maximum volume of " + SchematicScanner.MAX_SCAN_VOLUME);
        }

        CompoundTag metadataTag = root.getCompoundOrEmpty("metadata");
        String name = metadataTag.getStringOr("name", "");
        if (name.isBlank()) name = "unnamed";
        // The metadata keeps the version read from the file, not the current FORMAT_VERSION.
        SchematicMetadata metadata = new SchematicMetadata(
                name,
                metadataTag.getStringOr("author", ""),
                metadataTag.getStringOr("minecraft_version", ""),
                formatVersion,
                metadataTag.getLongOr("created_at", 0L));

        ListTag paletteTag = root.getListOrEmpty("palette");
        // Even a file with a single block needs at least one palette entry.
        if (paletteTag.isEmpty()) throw new IOException("Schematic has an empty palette");
        List<BlockState> palette = new ArrayList<>(paletteTag.size());
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(NbtUtils.readBlockState(blockLookup, paletteTag.getCompoundOrEmpty(i)));
        }

        List<SchematicBlock> blocks;
        if (formatVersion >= 3) {
            int[] blockStates = root.getIntArray("block_states").orElseGet(() -> new int[0]);
            // The dense array must hold exactly one entry per cell; the int cast holds because
            // volume was capped above.
            if (blockStates.length != (int) volume) {
                throw new IOException("Invalid dense block-state array length");
            }
            blocks = new ArrayList<>(blockStates.length);
            for (int i = 0; i < blockStates.length; i++) {
                int paletteIndex = blockStates[i];
                if (paletteIndex < 0 || paletteIndex >= palette.size()) {
                    throw new IOException("Invalid palette index at dense block " + i);
                }
                // This is the inverse of linearIndex. With sizes 4 and 3 on x and z, i=21 gives
                // x=1, yz=5, z=2, y=1.
                int x = i % size[0];
                int yz = i / size[0];
                int z = yz % size[2];
                int y = yz / size[2];
                blocks.add(new SchematicBlock(new BlockPos(x, y, z), paletteIndex));
            }
        } else {
            // Versions 1 and 2 store a sparse list. Here only the entry count, each position's
            // bounds and each palette index are checked.
            ListTag blocksTag = root.getListOrEmpty("blocks");
            if (blocksTag.size() > volume) {
                throw new IOException("Schematic contains more block entries than its volume");
            }
            blocks = new ArrayList<>(blocksTag.size());
            for (int i = 0; i < blocksTag.size(); i++) {
                CompoundTag blockTag = blocksTag.getCompoundOrEmpty(i);
                BlockPos pos = readRelativeBlockPos(blockTag, "pos", size, "block " + i);
                // A missing state reads as -1 and is rejected just below.
                int paletteIndex = blockTag.getIntOr("state", -1);
                if (paletteIndex < 0 || paletteIndex >= palette.size()) {
                    throw new IOException("Invalid palette index at block " + i);
                }
                blocks.add(new SchematicBlock(pos, paletteIndex));
            }
        }

        List<SchematicBlockEntity> blockEntities = new ArrayList<>();
        // A version 1 file yields empty block-entity and entity lists.
        if (formatVersion >= 2) {
            ListTag blockEntitiesTag = root.getListOrEmpty("block_entities");
            if (blockEntitiesTag.size() > volume) {
                throw new IOException("Schematic contains more block-entity entries than its volume");
            }
            for (int i = 0; i < blockEntitiesTag.size(); i++) {
                CompoundTag entry = blockEntitiesTag.getCompoundOrEmpty(i);
                BlockPos pos = readRelativeBlockPos(entry, "pos", size, "block entity " + i);
                // Copies the data so the returned schematic does not share tags with the input
                // root; a missing data compound becomes an empty one.
                CompoundTag data = entry.getCompound("data").map(CompoundTag::copy).orElseGet(CompoundTag::new);
                blockEntities.add(new SchematicBlockEntity(pos, data));
            }
        }

        List<SchematicEntity> entities = new ArrayList<>();
        if (formatVersion >= 2) {
            ListTag entitiesTag = root.getListOrEmpty("entities");
            // Entity count is limited to 100,000 entries, no matter what the volume is.
            if (entitiesTag.size() > 100_000) throw new IOException("Schematic contains too many entities");
            for (int i = 0; i < entitiesTag.size(); i++) {
                CompoundTag entry = entitiesTag.getCompoundOrEmpty(i);
                String type = entry.getStringOr("type", "");
                if (type.isBlank()) throw new IOException("Missing entity type at index " + i);
                double x = entry.getDoubleOr("x", 0.0D);
                double y = entry.getDoubleOr("y", 0.0D);
                double z = entry.getDoubleOr("z", 0.0D);
                // NaN or infinite coordinates are rejected; missing coordinates default to 0.
                if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                    throw new IOException("Invalid entity position at index " + i);
                }

                BlockPos anchor = null;
                Direction facing = null;
                // The anchor is optional. When it is present it must have three ints, lie inside
                // the size bounds and come with a facing that Direction.byName recognises.
                if (entry.getIntArray("anchor").isPresent()) {
                    int[] rawAnchor = entry.getIntArray("anchor").orElseGet(() -> new int[0]);
                    if (rawAnchor.length != 3) throw new IOException("Invalid hanging-entity anchor at index " + i);
                    anchor = new BlockPos(rawAnchor[0], rawAnchor[1], rawAnchor[2]);
                    if (anchor.getX() < 0 || anchor.getY() < 0 || anchor.getZ() < 0
                            || anchor.getX() >= size[0] || anchor.getY() >= size[1] || anchor.getZ() >= size[2]) {
                        throw new IOException("Hanging-entity anchor outside schematic bounds at index " + i);
                    }
                    facing = Direction.byName(entry.getStringOr("facing", ""));
                    if (facing == null) {
                        throw new IOException("Invalid hanging-entity facing at index " + i);
                    }
                }

                CompoundTag data = entry.getCompound("data").map(CompoundTag::copy).orElseGet(CompoundTag::new);
                entities.add(new SchematicEntity(
                        type,
                        x,
                        y,
                        z,
                        entry.getFloatOr("yaw", 0.0F),
                        entry.getFloatOr("pitch", 0.0F),
                        anchor,
                        facing,
                        data));
            }
        }
        return new SchematicData(metadata, size[0], size[1], size[2], palette, blocks, blockEntities, entities);
    }

    /**
     * Returns -1 for an out-of-range position or an index beyond int range. sizeY is used only in
     * the bounds check, because y is the slowest-changing axis.
     */
    private static int linearIndex(int x, int y, int z, int sizeX, int sizeY, int sizeZ) {
        if (x < 0 || y < 0 || z < 0 || x >= sizeX || y >= sizeY || z >= sizeZ) return -1;
        long index = x + (long) sizeX * (z + (long) sizeZ * y);
        return index > Integer.MAX_VALUE ? -1 : (int) index;
    }

    /**
     * A missing key reads as an empty array and fails the length check. Each coordinate must lie
     * between 0 and the matching size minus 1.
     */
    private static BlockPos readRelativeBlockPos(CompoundTag tag, String key, int[] size, String description)
            throws IOException {
        int[] pos = tag.getIntArray(key).orElseGet(() -> new int[0]);
        if (pos.length != 3) throw new IOException("Invalid position at " + description);
        if (pos[0] < 0 || pos[1] < 0 || pos[2] < 0 || pos[0] >= size[0] || pos[1] >= size[1] || pos[2] >= size[2]) {
            throw new IOException("Position outside schematic bounds at " + description);
        }
        return new BlockPos(pos[0], pos[1], pos[2]);
    }
}
