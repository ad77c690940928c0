/*
 * Static helpers that summarise a schematic's contents: a raw count of non-air block entries and a
 * per-block material count taken from SchematicPlacementUnits.
 */
package com.jalrilix.schematic;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class SchematicMaterials {
    private SchematicMaterials() {
    }

    /**
     * Counts every non-air entry, so a complete door or bed adds 2 here, while countBlocks counts
     * that pair once.
     */
    public static long countNonAirBlocks(SchematicData data) {
        long count = 0;

        for (SchematicBlock block : data.blocks()) {
            if (!data.palette().get(block.paletteIndex()).isAir()) {
                count++;
            }
        }

        return count;
    }

    public static Map<Block, Long> countBlocks(SchematicData data) {
        return SchematicPlacementUnits.countMaterials(data);
    }
}
