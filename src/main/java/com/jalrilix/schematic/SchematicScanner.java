/*
 * Captures a cuboid region of a server level as SchematicData, either in one call or spread over
 * many bounded steps. begin checks the selection and builds an IncrementalScan. Each step call
 * moves one cursor through the region with x changing fastest, then z, then y. For each block it
 * adds the state to a shared palette and block list, and saves block-entity data with item and
 * loot keys removed. finish may run only after the cursor reaches the volume; it then captures
 * armor stands and item frames and builds the result once, returning the same cached object on
 * later calls.
 */
package com.jalrilix.schematic;

import com.jalrilix.Jalrilix;
import com.jalrilix.selection.Selection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.SharedConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;

public final class SchematicScanner {
    /**
     * Upper limit on block count, checked by begin and also by SchematicSerializer.fromTag.
     * Because begin enforces it, volume always fits in an int for the ArrayList capacity cast and
     * the coordinate math.
     */
    public static final long MAX_SCAN_VOLUME = 2_000_000L;

    private SchematicScanner() {
    }

    /**
     * Runs a whole scan at once by stepping in chunks of 65,536 blocks until the cursor reaches
     * the volume. For example, a 100×100×100 selection (1,000,000 blocks) takes 16 steps, and the
     * last step covers only 16,960 blocks.
     */
    public static SchematicData scan(ServerLevel level, Selection selection, String name, String author) {
        IncrementalScan scan = begin(level, selection, name, author);
        while (!scan.isBlockScanComplete()) scan.step(65_536);
        return scan.finish();
    }

    public static IncrementalScan begin(ServerLevel level, Selection selection, String name, String author) {
        // Completeness is checked first, so volume() and the min/max corners are only read from a
        // finished selection.
        if (!selection.isComplete()) throw new IllegalArgumentException("Selection is incomplete");
        long volume = selection.volume();
        // A volume of exactly 2,000,000 is still accepted; only larger selections fail.
        if (volume > MAX_SCAN_VOLUME) {
            throw new IllegalArgumentException("Selection is too large. Maximum is " + MAX_SCAN_VOLUME + " blocks");
        }
        return new IncrementalScan(
                level,
                selection.min(),
                selection.max(),
                selection.sizeX(),
                selection.sizeY(),
                selection.sizeZ(),
                volume,
                name,
                author);
    }

    /**
     * Scan state that lives across step calls. cursor counts the blocks captured so far. blocks
     * grows in cursor order, so each block's list index equals the linear index x + sizeX*(z +
     * sizeZ*y) that the serializer uses for its dense array.
     */
    public static final class IncrementalScan {
        private final ServerLevel level;
        private final BlockPos min;
        private final BlockPos max;
        private final int sizeX;
        private final int sizeY;
        private final int sizeZ;
        private final long volume;
        private final String name;
        private final String author;
        private final long createdAt;
        /**
         * Maps each distinct state to its index in palette. captureBlock updates both together, so
         * palette ids follow first-seen order.
         */
        private final Map<BlockState, Integer> paletteIds = new LinkedHashMap<>();
        private final List<BlockState> palette = new ArrayList<>();
        private final List<SchematicBlock> blocks;
        private final List<SchematicBlockEntity> blockEntities = new ArrayList<>();
        /**
         * Next linear index to capture, which is also the number of blocks already scanned; it
         * runs from 0 up to volume.
         */
        private long cursor;
        /**
         * Stays null until finish first runs, so entities reflect the world as it stands when the
         * block scan ends.
         */
        private List<SchematicEntity> entities;
        /**
         * Cached result, so repeated finish calls return the same object without capturing
         * entities again.
         */
        private SchematicData finishedData;

        private IncrementalScan(ServerLevel level, BlockPos min, BlockPos max, int sizeX, int sizeY, int sizeZ,
                                long volume, String name, String author) {
            this.level = level;
            this.min = min.immutable();
            this.max = max.immutable();
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
            this.volume = volume;
            this.name = name;
            this.author = author;
            // Time is taken when the scan begins, not when finish builds the metadata.
            this.createdAt = System.currentTimeMillis();
            // Capacity is the full volume because every position gets exactly one entry. The int
            // cast cannot overflow, since begin caps volume at MAX_SCAN_VOLUME.
            this.blocks = new ArrayList<>((int) volume);
        }

        /**
         * Captures up to blockBudget blocks starting at the cursor and returns how many it took; a
         * non-positive budget or a finished scan returns 0. The index is decoded x first, then z,
         * then y: with sizeX=4 and sizeZ=3, index 17 gives x=1, yz=4, z=1, y=1.
         */
        public int step(int blockBudget) {
            if (blockBudget <= 0 || isBlockScanComplete()) return 0;
            int processed = 0;
            while (cursor < volume && processed < blockBudget) {
                long index = cursor++;
                int x = (int) (index % sizeX);
                long yz = index / sizeX;
                int z = (int) (yz % sizeZ);
                int y = (int) (yz / sizeZ);
                captureBlock(x, y, z);
                processed++;
            }
            return processed;
        }

        /**
         * Records the state at min plus the offset, using a relative position. The block is added
         * before any block-entity work, so a failure while saving block-entity data logs a warning
         * and drops only that block entity, never the block.
         */
        private void captureBlock(int x, int y, int z) {
            BlockPos worldPos = min.offset(x, y, z);
            BlockState state = level.getBlockState(worldPos);
            // A new state gets the next palette index and an old state reuses its index; for the
            // order stone, air, stone the ids are 0, 1, 0.
            int paletteIndex = paletteIds.computeIfAbsent(state, key -> {
                int index = palette.size();
                palette.add(key);
                return index;
            });
            BlockPos relativePos = new BlockPos(x, y, z);
            blocks.add(new SchematicBlock(relativePos, paletteIndex));
            BlockEntity blockEntity = level.getBlockEntity(worldPos);
            if (!shouldCaptureBlockEntity(blockEntity)) return;
            try {
                CompoundTag data = sanitizeBlockEntityData(blockEntity.saveWithoutMetadata(level.registryAccess()));
                // A compound left empty after the keys are removed is not stored at all.
                if (!data.isEmpty()) blockEntities.add(new SchematicBlockEntity(relativePos, data));
            } catch (RuntimeException exception) {
                Jalrilix.LOGGER.warn("Skipping BlockEntity data at {} while saving schematic {}: {}",
                        worldPos, name, exception.toString());
            }
        }

        public boolean isBlockScanComplete() {
            return cursor >= volume;
        }

        public long scannedBlocks() {
            return cursor;
        }

        public long volume() {
            return volume;
        }

        /**
         * Floored integer percent, capped at 100; for example, 1,234 of 5,000 blocks gives 24. A
         * volume of zero or less reports 100, which also avoids dividing by zero.
         */
        public int progressPercent() {
            if (volume <= 0L) return 100;
            return (int) Math.min(100L, cursor * 100L / volume);
        }

        public SchematicData finish() {
            // The block scan must be complete first; a caller stepping by hand must keep calling
            // step until isBlockScanComplete is true.
            if (!isBlockScanComplete()) throw new IllegalStateException("Schematic block scan is not complete");
            if (finishedData != null) return finishedData;
            if (entities == null) entities = captureEntities(level, min, max);
            SchematicMetadata metadata = new SchematicMetadata(
                    name,
                    author,
                    SharedConstants.getCurrentVersion().name(),
                    SchematicSerializer.FORMAT_VERSION,
                    createdAt);
            finishedData = new SchematicData(
                    metadata,
                    sizeX,
                    sizeY,
                    sizeZ,
                    palette,
                    blocks,
                    blockEntities,
                    entities);
            return finishedData;
        }
    }

    private static boolean shouldCaptureBlockEntity(BlockEntity blockEntity) {
        // Chest block entities are never captured; other block entities are saved without their items.
        return blockEntity != null && !(blockEntity instanceof ChestBlockEntity);
    }

    /**
     * Works on a copy, then removes inventory, single-item, record and loot-table keys in both the
     * capitalised and lower-case spellings. Keys that are not present are simply ignored.
     */
    private static CompoundTag sanitizeBlockEntityData(CompoundTag original) {
        CompoundTag data = original.copy();
        data.remove("Items");
        data.remove("items");
        data.remove("Item");
        data.remove("item");
        data.remove("RecordItem");
        data.remove("LootTable");
        data.remove("LootTableSeed");
        data.remove("loot_table");
        data.remove("loot_table_seed");
        return data;
    }

    /**
     * Finds armor stands and item frames in the selection box, grown by 0.55 on every side, and
     * then filters them against the box itself. Positions are stored as doubles relative to min. A
     * failure on one entity logs a warning and skips only that entity, and the returned list
     * cannot be modified.
     */
    private static List<SchematicEntity> captureEntities(ServerLevel level, BlockPos min, BlockPos max) {
        // Adds 1 to each max coordinate so the box covers the whole last block; min 0 and max 9
        // give a box from 0 to 10.
        AABB selectionBox = new AABB(min.getX(), min.getY(), min.getZ(),
                max.getX() + 1.0D, max.getY() + 1.0D, max.getZ() + 1.0D);
        AABB searchBox = selectionBox.inflate(0.55D);
        List<SchematicEntity> result = new ArrayList<>();
        for (Entity entity : level.getEntitiesOfClass(Entity.class, searchBox, SchematicScanner::isSupportedEntity)) {
            try {
                BlockPos hangingAnchor = null;
                Direction hangingFacing = null;
                if (entity instanceof ItemFrame frame) {
                    BlockPos anchor = frame.getPos();
                    // An item frame is kept only when the block it hangs on lies inside the
                    // selection, even if the frame's box overlaps the region.
                    if (!inside(anchor, min, max)) continue;
                    hangingAnchor = anchor.subtract(min);
                    hangingFacing = frame.getDirection();
                } else if (!selectionBox.intersects(entity.getBoundingBox())
                        && !selectionBox.contains(entity.position())) {
                    continue;
                }

                TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING,
                        level.registryAccess());
                entity.saveWithoutId(output);
                CompoundTag data = output.buildResult();
                // Identity, passenger and absolute placement keys are removed from the data,
                // because position, rotation, anchor and facing are stored as separate fields
                // relative to min.
                data.remove("UUID");
                data.remove("Passengers");
                data.remove("Pos");
                data.remove("Rotation");
                data.remove("TileX");
                data.remove("TileY");
                data.remove("TileZ");
                data.remove("Facing");

                String typeId = EntityType.getKey(entity.getType()).toString();
                result.add(new SchematicEntity(
                        typeId,
                        entity.getX() - min.getX(),
                        entity.getY() - min.getY(),
                        entity.getZ() - min.getZ(),
                        entity.getYRot(),
                        entity.getXRot(),
                        hangingAnchor,
                        hangingFacing,
                        data));
            } catch (RuntimeException exception) {
                Jalrilix.LOGGER.warn("Skipping entity {} at {} while capturing schematic: {}",
                        EntityType.getKey(entity.getType()), entity.position(), exception.toString());
            }
        }
        return List.copyOf(result);
    }

    private static boolean isSupportedEntity(Entity entity) {
        return entity instanceof ArmorStand || entity instanceof ItemFrame;
    }

    /**
     * Checks all three axes with inclusive bounds on both ends.
     */
    private static boolean inside(BlockPos pos, BlockPos min, BlockPos max) {
        return pos.getX() >= min.getX() && pos.getX() <= max.getX()
                && pos.getY() >= min.getY() && pos.getY() <= max.getY()
                && pos.getZ() >= min.getZ() && pos.getZ() <= max.getZ();
    }
}
