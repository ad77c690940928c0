/*
 * Checks SchematicTransform on a 4 by 1 by 2 box under every mix of 0 to 3 clockwise quarter turns
 * and the two mirror flags. For each block it requires the moved position to stay inside the
 * turned footprint, to be distinct from the others and to be undone by inverseTransformRelative,
 * and a block centre to move with its block. transformDirection must agree with how the step to a
 * neighbouring block moves. transformState must turn stair and bed facings the same way, and must
 * swap stair handedness only under an odd number of mirrors.
 */
package com.jalrilix.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SchematicTransformTest {
    /** 4 wide (x), 1 high, 2 deep (z). */
    private static final SchematicData BOX = new SchematicData(new SchematicMetadata("box", "", "", 3, 0L), 4, 1, 2,
            List.of(Blocks.AIR.defaultBlockState()), List.of());
    /**
     * These are the four horizontal directions in clockwise order seen from above.
     */
    private static final List<Direction> HORIZONTAL = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    @Test
    void positionsTurnClockwiseAfterMirroringAndStayInsideTheTurnedFootprint() {
        // One clockwise turn of the 4x2 footprint: the north-west corner goes to x = sizeZ - 1; a mirror flips x first.
        assertEquals(new BlockPos(1, 0, 0), SchematicTransform.transformRelative(BOX, BlockPos.ZERO, 1, false, false));
        // Traced: the x mirror sends (0,0) to (3,0), and the clockwise turn maps (x,z) to (sizeZ -
        // 1 - z, x), giving (2 - 1 - 0, 3) = (1, 3).
        assertEquals(new BlockPos(1, 0, 3), SchematicTransform.transformRelative(BOX, BlockPos.ZERO, 1, true, false));
        // The point (0.5, 0, 0.5) inside block (0,0,0) lands at (1.5, 0, 3.5), the centre of block
        // (1,0,3) from the line above, so fractional coordinates follow their block.
        assertEquals(new Vec3(1.5D, 0.0D, 3.5D), SchematicTransform.transformRelative(BOX, 0.5D, 0.0D, 0.5D, 1, true, false));

        // Bit 0 of mirror sets the x flag and bit 1 the z flag, so the two loops cover all 16
        // combinations.
        for (int turns = 0; turns < 4; turns++) {
            for (int mirror = 0; mirror < 4; mirror++) {
                boolean mx = (mirror & 1) != 0;
                boolean mz = (mirror & 2) != 0;
                // For odd turns the footprint must come out 2 wide and 4 deep, or (1,0,3) above
                // would fall outside it.
                int sizeX = SchematicTransform.transformedSizeX(BOX, turns);
                int sizeZ = SchematicTransform.transformedSizeZ(BOX, turns);
                // The 8 blocks must land on 8 different cells of an 8-cell footprint, so the
                // transform is one-to-one and covers the whole footprint.
                Set<BlockPos> seen = new HashSet<>();
                for (int x = 0; x < 4; x++) {
                    for (int z = 0; z < 2; z++) {
                        BlockPos pos = new BlockPos(x, 0, z);
                        BlockPos moved = SchematicTransform.transformRelative(BOX, pos, turns, mx, mz);
                        String at = pos + " turns " + turns + " mirror " + mx + "," + mz;
                        assertEquals(true, moved.getX() >= 0 && moved.getX() < sizeX && moved.getZ() >= 0 && moved.getZ() < sizeZ, at);
                        assertEquals(true, seen.add(moved), at);
                        // The inverse must take the moved position back to the exact source block
                        // for every combination.
                        assertEquals(pos, SchematicTransform.inverseTransformRelative(BOX, moved, turns, mx, mz), at);
                        // A block's centre moves with the block.
                        assertEquals(Vec3.atCenterOf(moved).subtract(0.0D, 0.5D, 0.0D),
                                SchematicTransform.transformRelative(BOX, x + 0.5D, 0.0D, z + 0.5D, turns, mx, mz), at);
                        // A direction turns the way the step to the neighbour it points at turns.
                        for (Direction direction : HORIZONTAL) {
                            BlockPos neighbour = pos.relative(direction);
                            // A neighbour outside the 4 by 2 box is skipped, so only positions
                            // inside the footprint are compared.
                            if (neighbour.getX() < 0 || neighbour.getX() > 3 || neighbour.getZ() < 0 || neighbour.getZ() > 1) {
                                continue;
                            }
                            // Example: with one turn and no mirror, block (0,0,1) moves to (0,0,0)
                            // and its north neighbour (0,0,0) moves to (1,0,0), a step of +x.
                            // North must therefore transform to east.
                            BlockPos step = SchematicTransform.transformRelative(BOX, neighbour, turns, mx, mz).subtract(moved);
                            assertEquals(step, BlockPos.ZERO.relative(
                                    SchematicTransform.transformDirection(direction, turns, mx, mz)), at + " " + direction);
                        }
                    }
                }
                // Horizontal turns and mirrors must leave UP unchanged.
                assertEquals(Direction.UP, SchematicTransform.transformDirection(Direction.UP, turns, mx, mz));
            }
        }
    }

    @Test
    void stairsSwapHandednessUnderOneMirrorAndFacingBlocksTurnLikeDirections() {
        // This top-half stair facing north with shape OUTER_LEFT is the base state for the cases
        // below.
        BlockState stair = Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.NORTH)
                .setValue(StairBlock.HALF, Half.TOP).setValue(StairBlock.SHAPE, StairsShape.OUTER_LEFT);
        // A quarter turn changes only the facing, from north to east, and keeps the handedness.
        assertEquals(stair.setValue(StairBlock.FACING, Direction.EAST), SchematicTransform.transformState(stair, 1, false, false));
        // An x mirror leaves a north facing, which lies along z, as it is, but swaps left and
        // right.
        assertEquals(stair.setValue(StairBlock.SHAPE, StairsShape.OUTER_RIGHT), SchematicTransform.transformState(stair, 0, true, false));
        // The z mirror turns north into south, then three clockwise turns go south, west, north,
        // east; a single mirror also swaps OUTER_LEFT to OUTER_RIGHT.
        assertEquals(stair.setValue(StairBlock.FACING, Direction.EAST).setValue(StairBlock.SHAPE, StairsShape.OUTER_RIGHT),
                SchematicTransform.transformState(stair, 3, false, true));
        // Both mirrors together act as a half turn: the facing reverses and the two handedness
        // swaps cancel, leaving OUTER_LEFT.
        assertEquals(stair.setValue(StairBlock.FACING, Direction.SOUTH), SchematicTransform.transformState(stair, 0, true, true));
        BlockState inner = stair.setValue(StairBlock.SHAPE, StairsShape.INNER_RIGHT);
        // The x mirror keeps north and two turns make it south; the one mirror swaps INNER_RIGHT
        // to INNER_LEFT.
        assertEquals(inner.setValue(StairBlock.SHAPE, StairsShape.INNER_LEFT).setValue(StairBlock.FACING, Direction.SOUTH),
                SchematicTransform.transformState(inner, 2, true, false));

        // A bed facing has no handedness, so its transformed facing must equal transformDirection
        // for every facing, turn count and mirror combination.
        for (Direction facing : HORIZONTAL) {
            BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
            for (int turns = 0; turns < 4; turns++) {
                for (int mirror = 0; mirror < 4; mirror++) {
                    boolean mx = (mirror & 1) != 0;
                    boolean mz = (mirror & 2) != 0;
                    assertEquals(SchematicTransform.transformDirection(facing, turns, mx, mz),
                            SchematicTransform.transformState(bed, turns, mx, mz).getValue(BlockStateProperties.HORIZONTAL_FACING),
                            facing + " turns " + turns + " mirror " + mx + "," + mz);
                }
            }
        }
    }
}
