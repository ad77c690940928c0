/*
 * Maps schematic block positions, points, block states and facings through a quarter-turn rotation
 * plus optional flips along X and Z, measured within the schematic's own footprint. Each forward
 * transform flips first and then rotates, and inverseTransformRelative undoes the steps in reverse
 * order, so the two round-trip block positions. Rotation counts are reduced with & 3, so any int,
 * negatives included, selects one of four turns. Positions, facings and block-state rotation all
 * turn the same way, with one turn sending east to south, so placed blocks and their orientation
 * stay in step.
 */
package com.jalrilix.schematic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.phys.Vec3;

public final class SchematicTransform {
    private SchematicTransform() {
    }

    /**
     * Expects X and Z within 0..size-1. With sizeX 4, sizeZ 2 and one turn, (3,y,0) becomes
     * (2-1-0, y, 3) = (1,y,3), inside the 2-by-4 footprint that transformedSizeX and
     * transformedSizeZ report.
     */
    public static BlockPos transformRelative(SchematicData schematic, BlockPos relative, int rotationQuarterTurns, boolean mirrorX, boolean mirrorZ) {
        int x = relative.getX();
        int y = relative.getY();
        int z = relative.getZ();
        int sizeX = schematic.sizeX();
        int sizeZ = schematic.sizeZ();

        if (mirrorX) {
            // Flipping with size - 1 - x swaps block 0 with the last block, so results stay in the
            // same range.
            x = sizeX - 1 - x;
        }
        if (mirrorZ) {
            z = sizeZ - 1 - z;
        }

        return switch (rotationQuarterTurns & 3) {
            case 1 -> new BlockPos(sizeZ - 1 - z, y, x);
            case 2 -> new BlockPos(sizeX - 1 - x, y, sizeZ - 1 - z);
            case 3 -> new BlockPos(z, y, sizeX - 1 - x);
            default -> new BlockPos(x, y, z);
        };
    }

    /**
     * Undoes the rotation before the flips because transformRelative applied them in the opposite
     * order; with sizeX 4, sizeZ 2 and one turn, (1,y,3) gives x = 3 and z = 2 - 1 - 1 = 0, the
     * original (3,y,0).
     */
    public static BlockPos inverseTransformRelative(SchematicData schematic, BlockPos transformed, int rotationQuarterTurns, boolean mirrorX, boolean mirrorZ) {
        int tx = transformed.getX();
        int y = transformed.getY();
        int tz = transformed.getZ();
        int sizeX = schematic.sizeX();
        int sizeZ = schematic.sizeZ();
        int x;
        int z;
        switch (rotationQuarterTurns & 3) {
            case 1 -> {
                x = tz;
                z = sizeZ - 1 - tx;
            }
            case 2 -> {
                x = sizeX - 1 - tx;
                z = sizeZ - 1 - tz;
            }
            case 3 -> {
                x = sizeX - 1 - tz;
                z = tx;
            }
            default -> {
                x = tx;
                z = tz;
            }
        }
        if (mirrorX) {
            x = sizeX - 1 - x;
        }
        if (mirrorZ) {
            z = sizeZ - 1 - z;
        }
        return new BlockPos(x, y, z);
    }

    /**
     * Works on continuous coordinates where a block spans x to x+1, so flips use size - x rather
     * than size - 1 - x; a block centre at 0.5 with sizeX 4 maps to 3.5, the centre of block 3,
     * matching the block version.
     */
    public static Vec3 transformRelative(SchematicData schematic, double relativeX, double relativeY, double relativeZ, int rotationQuarterTurns, boolean mirrorX, boolean mirrorZ) {
        double x = relativeX;
        double z = relativeZ;
        if (mirrorX) {
            x = schematic.sizeX() - x;
        }
        if (mirrorZ) {
            z = schematic.sizeZ() - z;
        }
        return switch (rotationQuarterTurns & 3) {
            case 1 -> new Vec3(schematic.sizeZ() - z, relativeY, x);
            case 2 -> new Vec3(schematic.sizeX() - x, relativeY, schematic.sizeZ() - z);
            case 3 -> new Vec3(z, relativeY, schematic.sizeX() - x);
            default -> new Vec3(x, relativeY, z);
        };
    }

    public static BlockState transformState(BlockState state, int rotationQuarterTurns, boolean mirrorX, boolean mirrorZ) {
        // Stairs get their facing from transformDirection and their shape set directly, instead of
        // going through the block's own mirror and rotate.
        if (state.getBlock() instanceof StairBlock
                && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                && state.hasProperty(BlockStateProperties.STAIRS_SHAPE)) {
            Direction facing = transformDirection(state.getValue(BlockStateProperties.HORIZONTAL_FACING), rotationQuarterTurns, mirrorX, mirrorZ);
            StairsShape shape = state.getValue(BlockStateProperties.STAIRS_SHAPE);
            // A single flip swaps left and right, so inner and outer corner shapes change sides;
            // two flips together equal a half turn and keep the shape.
            if (mirrorX ^ mirrorZ) {
                shape = swapStairHandedness(shape);
            }
            return state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                    .setValue(BlockStateProperties.STAIRS_SHAPE, shape);
        }

        // Other blocks are flipped before they are rotated, the same order as positions, using the
        // block's own mirror and rotate handling.
        BlockState transformed = state;
        if (mirrorX) {
            transformed = transformed.mirror(Mirror.FRONT_BACK);
        }
        if (mirrorZ) {
            transformed = transformed.mirror(Mirror.LEFT_RIGHT);
        }
        return transformed.rotate(rotation(rotationQuarterTurns));
    }

    public static Direction transformDirection(Direction direction, int rotationQuarterTurns, boolean mirrorX, boolean mirrorZ) {
        // Up and down are unchanged by flips along X or Z and by turns about the vertical axis.
        if (direction.getAxis() == Direction.Axis.Y) {
            return direction;
        }

        int x = direction.getStepX();
        int z = direction.getStepZ();
        if (mirrorX) {
            x = -x;
        }
        if (mirrorZ) {
            z = -z;
        }

        // The step vector turns the same way as positions: one turn sends (x,z) to (-z,x), so east
        // (1,0) becomes south (0,1).
        int rotatedX;
        int rotatedZ;
        switch (rotationQuarterTurns & 3) {
            case 1 -> {
                rotatedX = -z;
                rotatedZ = x;
            }
            case 2 -> {
                rotatedX = -x;
                rotatedZ = -z;
            }
            case 3 -> {
                rotatedX = z;
                rotatedZ = -x;
            }
            default -> {
                rotatedX = x;
                rotatedZ = z;
            }
        }

        // A horizontal unit step keeps exactly one non-zero component after flips and turns, so
        // these checks find it, and the final NORTH covers (0,-1).
        if (rotatedX > 0) {
            return Direction.EAST;
        }
        if (rotatedX < 0) {
            return Direction.WEST;
        }
        if (rotatedZ > 0) {
            return Direction.SOUTH;
        }
        return Direction.NORTH;
    }

    private static StairsShape swapStairHandedness(StairsShape shape) {
        return switch (shape) {
            case INNER_LEFT -> StairsShape.INNER_RIGHT;
            case INNER_RIGHT -> StairsShape.INNER_LEFT;
            case OUTER_LEFT -> StairsShape.OUTER_RIGHT;
            case OUTER_RIGHT -> StairsShape.OUTER_LEFT;
            default -> shape;
        };
    }

    public static Rotation rotation(int rotationQuarterTurns) {
        // & 3 keeps only the part of the turn within a full circle: 5 gives 1, and -1 gives 3,
        // counterclockwise 90, which is one turn back.
        return switch (rotationQuarterTurns & 3) {
            case 1 -> Rotation.CLOCKWISE_90;
            case 2 -> Rotation.CLOCKWISE_180;
            case 3 -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /**
     * An odd number of turns swaps the X and Z extents, so a 4-by-2 schematic turned once spans 2
     * on X and 4 on Z.
     */
    public static int transformedSizeX(SchematicData schematic, int rotationQuarterTurns) {
        return (rotationQuarterTurns & 1) == 0 ? schematic.sizeX() : schematic.sizeZ();
    }

    public static int transformedSizeZ(SchematicData schematic, int rotationQuarterTurns) {
        return (rotationQuarterTurns & 1) == 0 ? schematic.sizeZ() : schematic.sizeX();
    }
}
