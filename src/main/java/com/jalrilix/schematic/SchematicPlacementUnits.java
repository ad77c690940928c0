/*
 * Groups schematic blocks into placement units, so that a bed (foot and head) or a block with a
 * double-block half (lower and upper) counts as one item when both halves are present and agree.
 * indexBlocks maps the positions of blocks that could have a partner. validPartner derives the
 * expected partner position from a block's state, looks it up in that map and confirms the pair.
 * The two counting methods use these to count each complete unit once, on its primary half, while
 * an unpaired half counts on its own.
 */
package com.jalrilix.schematic;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class SchematicPlacementUnits {
    private SchematicPlacementUnits() {
    }

    /**
     * Only pairable states are indexed, because validPartner only ever looks up partners. If two
     * blocks share a position, the later one in the list replaces the earlier.
     */
    public static Map<BlockPos, SchematicBlock> indexBlocks(SchematicData data) {
        Map<BlockPos, SchematicBlock> index = new HashMap<>();

        for (SchematicBlock block : data.blocks()) {
            BlockState state = state(data, block);

            if (canHavePartner(state)) {
                index.put(block.relativePos(), block);
            }
        }

        return index;
    }

    /**
     * Returns null unless the block has a derived partner position, the index holds a block there,
     * both use the same Block, and their halves are complementary.
     */
    public static SchematicBlock validPartner(
            SchematicData data,
            Map<BlockPos, SchematicBlock> index,
            SchematicBlock block
    ) {
        BlockState state = state(data, block);
        BlockPos partnerPos = partnerPosition(state, block.relativePos());

        if (partnerPos == null) {
            return null;
        }

        SchematicBlock partner = index.get(partnerPos);

        if (partner == null) {
            return null;
        }

        BlockState partnerState = state(data, partner);

        if (partnerState.getBlock() != state.getBlock()) {
            return null;
        }

        // Beds need opposite parts with the same facing. Example: a foot facing north at (0,0,0)
        // looks at (0,0,-1). A head there facing north is returned, while a head there facing
        // south gives null.
        if (state.getBlock() instanceof BedBlock) {
            if (
                    !state.hasProperty(BlockStateProperties.BED_PART)
                            || !partnerState.hasProperty(BlockStateProperties.BED_PART)
                            || !state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                            || !partnerState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
            ) {
                return null;
            }

            BedPart part = state.getValue(BlockStateProperties.BED_PART);
            BedPart partnerPart = partnerState.getValue(BlockStateProperties.BED_PART);

            return part != partnerPart
                    && state.getValue(BlockStateProperties.HORIZONTAL_FACING)
                    == partnerState.getValue(BlockStateProperties.HORIZONTAL_FACING)
                    ? partner
                    : null;
        }

        // Example: a lower half at (0,0,0) looks above to (0,1,0), and an upper half of the same
        // block there is its partner. Two lower halves give null.
        if (
                state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                        && partnerState.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
        ) {
            return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF)
                    != partnerState.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF)
                    ? partner
                    : null;
        }

        return null;
    }

    /**
     * Bed foot and lower half are primary; any block without either property is its own primary
     * unit and returns true.
     */
    public static boolean isPrimary(BlockState state) {
        if (state.getBlock() instanceof BedBlock && state.hasProperty(BlockStateProperties.BED_PART)) {
            return state.getValue(BlockStateProperties.BED_PART) == BedPart.FOOT;
        }

        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER;
        }

        return true;
    }

    /**
     * The mirror of isPrimary, except that unpairable blocks are never secondary, so they are
     * never skipped as the second half of a unit.
     */
    public static boolean isSecondary(BlockState state) {
        if (state.getBlock() instanceof BedBlock && state.hasProperty(BlockStateProperties.BED_PART)) {
            return state.getValue(BlockStateProperties.BED_PART) == BedPart.HEAD;
        }

        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER;
        }

        return false;
    }

    /**
     * Example: a door with its lower half at (0,0,0) and upper half at (0,1,0) counts 1. An upper
     * half with no lower half below it also counts 1, because it has no valid partner.
     */
    public static Map<Block, Long> countMaterials(SchematicData data) {
        Map<BlockPos, SchematicBlock> index = indexBlocks(data);
        Map<Block, Long> counts = new LinkedHashMap<>();

        for (SchematicBlock block : data.blocks()) {
            BlockState state = state(data, block);

            if (state.isAir()) {
                continue;
            }

            SchematicBlock partner = validPartner(data, index, block);

            // A complete two-block unit is counted once, on its primary half.
            if (partner != null && isSecondary(state)) {
                continue;
            }

            counts.merge(state.getBlock(), 1L, Long::sum);
        }

        return Map.copyOf(counts);
    }

    /**
     * Counts units still missing from the world. requiredState gives the state a block should
     * have, worldPosition maps it into the world and actualState reads what is there. The
     * primary/secondary choice still comes from the palette state.
     */
    public static Map<Block, Long> countRemainingMaterials(
            SchematicData data,
            Function<SchematicBlock, BlockState> requiredState,
            Function<SchematicBlock, BlockPos> worldPosition,
            Function<BlockPos, BlockState> actualState
    ) {
        Map<BlockPos, SchematicBlock> index = indexBlocks(data);
        Map<Block, Long> counts = new LinkedHashMap<>();

        for (SchematicBlock block : data.blocks()) {
            BlockState original = state(data, block);

            if (original.isAir()) {
                continue;
            }

            SchematicBlock partner = validPartner(data, index, block);

            if (partner != null && isSecondary(original)) {
                continue;
            }

            // Counts are keyed by the required block, which may differ from the palette block.
            BlockState required = requiredState.apply(block);

            boolean mainCorrect = SchematicStateMatcher.matches(
                    actualState.apply(worldPosition.apply(block)),
                    required
            );

            // A single block is missing whenever its world state does not match.
            if (partner == null) {
                if (!mainCorrect) {
                    counts.merge(required.getBlock(), 1L, Long::sum);
                }

                continue;
            }

            BlockState partnerRequired = requiredState.apply(partner);

            boolean partnerCorrect = SchematicStateMatcher.matches(
                    actualState.apply(worldPosition.apply(partner)),
                    partnerRequired
            );

            // A pair counts as missing only when neither half matches; if either half is in place,
            // the unit is treated as placed.
            if (!mainCorrect && !partnerCorrect) {
                counts.merge(required.getBlock(), 1L, Long::sum);
            }
        }

        return Map.copyOf(counts);
    }

    private static boolean canHavePartner(BlockState state) {
        return state.getBlock() instanceof BedBlock || state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF);
    }

    /**
     * A bed foot's head lies one step in its facing direction and a head's foot one step opposite.
     * A lower half looks above and an upper half below. Any other state gives null.
     */
    private static BlockPos partnerPosition(BlockState state, BlockPos pos) {
        if (
                state.getBlock() instanceof BedBlock
                        && state.hasProperty(BlockStateProperties.BED_PART)
                        && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
        ) {
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);

            return state.getValue(BlockStateProperties.BED_PART) == BedPart.FOOT
                    ? pos.relative(facing)
                    : pos.relative(facing.getOpposite());
        }

        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) {
            return state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER
                    ? pos.above()
                    : pos.below();
        }

        return null;
    }

    /**
     * The index is in range because SchematicData checks every block's palette index.
     */
    private static BlockState state(SchematicData data, SchematicBlock block) {
        return data.palette().get(block.paletteIndex());
    }
}
