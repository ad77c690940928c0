/*
 * Validated, immutable description of a captured region: its bounds, a block-state palette, blocks
 * that index into that palette, block entities and entities. The canonical constructor copies each
 * list and checks every block, block entity and entity against the bounds, so any instance that
 * exists keeps those rules. The shorter constructor supplies empty block-entity and entity lists.
 */
package com.jalrilix.schematic;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public record SchematicData(
        SchematicMetadata metadata,
        int sizeX,
        int sizeY,
        int sizeZ,
        List<BlockState> palette,
        List<SchematicBlock> blocks,
        List<SchematicBlockEntity> blockEntities,
        List<SchematicEntity> entities
) {
    /**
     * Convenience form for schematics without block entities or entities.
     */
    public SchematicData(
            SchematicMetadata metadata,
            int sizeX,
            int sizeY,
            int sizeZ,
            List<BlockState> palette,
            List<SchematicBlock> blocks
    ) {
        this(metadata, sizeX, sizeY, sizeZ, palette, blocks, List.of(), List.of());
    }

    public SchematicData {
        if (metadata == null) {
            throw new IllegalArgumentException("metadata cannot be null");
        }

        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) {
            throw new IllegalArgumentException("Schematic dimensions must all be positive");
        }

        // List.copyOf makes unmodifiable lists detached from the caller, and throws
        // NullPointerException for a null list or null element, so nulls never reach the checks
        // below.
        palette = List.copyOf(palette);
        blocks = List.copyOf(blocks);
        blockEntities = List.copyOf(blockEntities);
        entities = List.copyOf(entities);

        if (palette.isEmpty()) {
            throw new IllegalArgumentException("Schematic palette cannot be empty");
        }

        for (SchematicBlock block : blocks) {
            // This check lets other code call palette().get(paletteIndex()) with no bounds check
            // of its own.
            if (block.paletteIndex() < 0 || block.paletteIndex() >= palette.size()) {
                throw new IllegalArgumentException("Block palette index is outside the palette");
            }

            validatePosition(block.relativePos(), sizeX, sizeY, sizeZ, "Block");
        }

        for (SchematicBlockEntity blockEntity : blockEntities) {
            validatePosition(blockEntity.relativePos(), sizeX, sizeY, sizeZ, "Block entity");
        }

        // Entities may stick out of the block bounds by a small margin.
        for (SchematicEntity entity : entities) {
            // Example: with sizeX 4, relativeX may range from -0.6 to 4.6 inclusive.
            if (
                    entity.relativeX() < -0.6
                            || entity.relativeY() < -0.6
                            || entity.relativeZ() < -0.6
                            || entity.relativeX() > sizeX + 0.6
                            || entity.relativeY() > sizeY + 0.6
                            || entity.relativeZ() > sizeZ + 0.6
            ) {
                throw new IllegalArgumentException("Entity position is outside schematic bounds");
            }
        }
    }

    /**
     * The product is taken in long so large regions do not overflow: 2000 x 2000 x 1000 is
     * 4,000,000,000, beyond the int range.
     */
    public long volume() {
        return (long) sizeX * sizeY * sizeZ;
    }

    /**
     * Each axis is half-open: with sizeY 3, y may be 0, 1 or 2. The label only prefixes the error
     * message.
     */
    private static void validatePosition(BlockPos pos, int sizeX, int sizeY, int sizeZ, String label) {
        int x = pos.getX();
        int y = pos.getY();
        int z = pos.getZ();

        if (x < 0 || y < 0 || z < 0 || x >= sizeX || y >= sizeY || z >= sizeZ) {
            throw new IllegalArgumentException(label + " position is outside schematic dimensions");
        }
    }
}
