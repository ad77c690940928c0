/*
 * Checks how material counts treat two-block units. A door's two halves, or a bed's foot and head
 * that belong together, count as one block, while a half without its partner counts alone. A 3x2x2
 * schematic is built from LAYOUT and tested against the SchematicMaterials totals and against
 * SchematicPlacementUnits.countRemainingMaterials. That method is given a block's state, its world
 * position and the world's state at that position as lookup functions.
 */
package com.jalrilix.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.junit.jupiter.api.Test;

class SchematicPlacementUnitsTest {
    private static final BlockState DOOR = Blocks.OAK_DOOR.defaultBlockState();
    private static final BlockState DOOR_TOP = DOOR.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER);
    private static final BlockState FOOT_EAST = Blocks.RED_BED.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
    private static final BlockState HEAD_EAST = FOOT_EAST.setValue(BlockStateProperties.BED_PART, BedPart.HEAD);
    private static final BlockState FOOT_NORTH = FOOT_EAST.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
    private static final BlockState WIRE = Blocks.REDSTONE_WIRE.defaultBlockState();

    /**
     * 3x2x2: a whole door, a whole bed, a bed head behind a foot that faces away, a door top without
     * its bottom, stone and redstone wire.
     */
    private static final Map<BlockPos, BlockState> LAYOUT = Map.of(
            new BlockPos(0, 0, 0), DOOR, new BlockPos(0, 1, 0), DOOR_TOP,
            new BlockPos(1, 0, 0), FOOT_EAST, new BlockPos(2, 0, 0), HEAD_EAST,
            new BlockPos(1, 0, 1), FOOT_NORTH, new BlockPos(2, 0, 1), HEAD_EAST,
            new BlockPos(0, 0, 1), DOOR_TOP, new BlockPos(1, 1, 1), Blocks.STONE.defaultBlockState(),
            new BlockPos(2, 1, 1), WIRE);

    /**
     * Positions missing from LAYOUT fall back to palette entry 0, which is air, so all 12
     * positions are listed.
     */
    private static SchematicData layout() {
        List<BlockState> palette = List.of(Blocks.AIR.defaultBlockState(), DOOR, DOOR_TOP, FOOT_EAST, HEAD_EAST, FOOT_NORTH,
                Blocks.STONE.defaultBlockState(), WIRE);
        List<SchematicBlock> blocks = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // x changes fastest, then z, then y: i = 7 gives (1, 1, 0) and i = 4 gives (1, 0, 1).
            BlockPos pos = new BlockPos(i % 3, i / 6, i / 3 % 2);
            blocks.add(new SchematicBlock(pos, palette.indexOf(LAYOUT.getOrDefault(pos, palette.get(0)))));
        }
        return new SchematicData(new SchematicMetadata("units", "", "", 3, 0L), 3, 2, 2, palette, blocks);
    }

    @Test
    void wholeBedsAndDoorsCountOnceAndBrokenHalvesCountAlone() {
        SchematicData data = layout();
        // Doors: the whole door at (0, 0, 0) and (0, 1, 0) counts once, and the lone top at (0, 0,
        // 1) counts once more, giving 2. Beds: the pair at (1, 0, 0) and (2, 0, 0) counts once;
        // the east-facing head at (2, 0, 1) would need a foot at (1, 0, 1), but the foot there
        // faces north, so each counts alone, giving 3.
        assertEquals(Map.of(Blocks.OAK_DOOR, 2L, Blocks.RED_BED, 3L, Blocks.STONE, 1L, Blocks.REDSTONE_WIRE, 1L),
                SchematicMaterials.countBlocks(data));
        // The non-air count takes each of the 9 occupied positions separately, ignoring units.
        assertEquals(9L, SchematicMaterials.countNonAirBlocks(data));
    }

    @Test
    void remainingMaterialsDropWhatTheWorldAlreadyHolds() {
        SchematicData data = layout();
        BlockPos origin = new BlockPos(100, 64, 100);
        Map<BlockPos, BlockState> world = new HashMap<>();
        // The supplier recounts from the current world map each time it is called, so later puts
        // change its result.
        Supplier<Map<?, Long>> remaining = () -> SchematicPlacementUnits.countRemainingMaterials(data,
                block -> data.palette().get(block.paletteIndex()), block -> origin.offset(block.relativePos()),
                pos -> world.getOrDefault(pos, Blocks.AIR.defaultBlockState()));
        // Against an empty world, everything is still needed.
        assertEquals(SchematicMaterials.countBlocks(data), remaining.get());

        // One half of a unit in place is enough; a wrong state, a wrong block or nothing is not.
        world.put(origin.offset(0, 1, 0), DOOR_TOP);
        // A foot facing north where an east-facing foot belongs does not count as placed.
        world.put(origin.offset(1, 0, 0), FOOT_EAST.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        // Stone where the head belongs is the wrong block.
        world.put(origin.offset(2, 0, 0), Blocks.STONE.defaultBlockState());
        world.put(origin.offset(1, 1, 1), Blocks.STONE.defaultBlockState());
        // The expected result no longer lists wire, so wire with power 15 still counts as placed.
        world.put(origin.offset(2, 1, 1), WIRE.setValue(BlockStateProperties.POWER, 15));
        // The lone head at (2, 0, 1) is in place, so that unit is done. Beds drop from 3 to 2: the
        // east pair and the north foot remain.
        world.put(origin.offset(2, 0, 1), HEAD_EAST);
        assertEquals(Map.of(Blocks.OAK_DOOR, 1L, Blocks.RED_BED, 2L), remaining.get());
    }
}
