/*
 * Covers SchematicSerializer and the compressed encoding in SchematicStorage. Format 3 round-trips
 * and stores a dense block_states array, format 1 and 2 tags with a sparse blocks list still load,
 * and each malformed part of a tag is refused with its own IOException message. sample and blocks
 * are public so other tests, such as the transfer test, can reuse the same schematic and the host
 * level's block lookup.
 */
package com.jalrilix.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.jalrilix.TestGame;

import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.properties.Half;

import org.junit.jupiter.api.Test;

public class SchematicSerializerTest {
    /**
     * Reads the block registry from the host level, so it needs the test game running.
     */
    public static HolderGetter<Block> blocks() {
        return TestGame.host().level().registryAccess().lookupOrThrow(Registries.BLOCK);
    }

    /** A 2x1x2 format-3 schematic with a block entity and a hanging entity. */
    public static SchematicData sample(String name) {
        CompoundTag beData = new CompoundTag();
        beData.putString("CustomName", "box");
        CompoundTag entityData = new CompoundTag();
        entityData.putBoolean("Invisible", true);
        // Stone sits at (0, 0, 0) and (1, 0, 1) and east-facing top stairs at the other two
        // positions. The block entity and the item frame give the tag its other sections.
        return new SchematicData(new SchematicMetadata(name, "Alex", "26.1", 3, 1234L), 2, 1, 2,
                List.of(Blocks.STONE.defaultBlockState(), Blocks.OAK_STAIRS.defaultBlockState()
                        .setValue(StairBlock.FACING, Direction.EAST).setValue(StairBlock.HALF, Half.TOP)),
                List.of(new SchematicBlock(new BlockPos(0, 0, 0), 0), new SchematicBlock(new BlockPos(1, 0, 0), 1),
                        new SchematicBlock(new BlockPos(0, 0, 1), 1), new SchematicBlock(new BlockPos(1, 0, 1), 0)),
                List.of(new SchematicBlockEntity(new BlockPos(1, 0, 1), beData)),
                List.of(new SchematicEntity("minecraft:item_frame", 1.5D, 0.5D, 0.03125D, 180.0F, 0.0F,
                        new BlockPos(1, 0, 0), Direction.NORTH, entityData)));
    }

    @Test
    void formatThreeRoundTripsThroughCompressedBytes() throws IOException {
        SchematicData data = sample("round");
        // Encoding to compressed bytes and decoding back must give an equal record, including
        // block entities and entities.
        assertEquals(data, SchematicStorage.decodeCompressedBytes(SchematicStorage.encodeCompressed(data), blocks()));
        // The four palette indices of the 2x1x2 volume are stored densely, one per position,
        // rather than as a sparse list.
        int[] dense = SchematicSerializer.toTag(data).getIntArray("block_states").orElseThrow();
        assertEquals(List.of(0, 1, 1, 0), List.of(dense[0], dense[1], dense[2], dense[3]));
    }

    private static CompoundTag entry(String key, Object value) {
        CompoundTag tag = new CompoundTag();
        // Values other than int[] and String are cast to Integer, so any other type throws.
        if (value instanceof int[] ints) tag.putIntArray(key, ints);
        else if (value instanceof String text) tag.putString(key, text);
        else tag.putInt(key, (Integer) value);
        return tag;
    }

    private static ListTag list(CompoundTag... tags) {
        ListTag list = new ListTag();
        list.addAll(List.of(tags));
        return list;
    }

    /** A format-1/2 schematic: a sparse block list, one block entity and one entity. */
    private static CompoundTag legacy(int version) {
        CompoundTag root = entry("format", "jalrilix");
        root.putInt("format_version", version);
        // The size is 2x1x2, but only one block is listed; sparse formats leave the other
        // positions out.
        root.putIntArray("size", new int[]{2, 1, 2});
        root.put("palette", list(NbtUtils.writeBlockState(Blocks.STONE.defaultBlockState())));
        CompoundTag block = entry("pos", new int[]{1, 0, 1});
        block.putInt("state", 0);
        root.put("blocks", list(block));
        // The block entity entry carries only a pos.
        root.put("block_entities", list(entry("pos", new int[]{1, 0, 1})));
        CompoundTag entity = entry("type", "minecraft:armor_stand");
        entity.putDouble("x", 0.5D);
        root.put("entities", list(entity));
        return root;
    }

    @Test
    void formatsOneAndTwoReadTheSparseListAndOnlyTwoHasEntities() throws IOException {
        // Format 1 has no metadata keys here, so the defaults are used: "unnamed", two empty
        // strings, version 1 and time 0.
        SchematicData one = SchematicSerializer.fromTag(legacy(1), blocks());
        assertEquals(new SchematicMetadata("unnamed", "", "", 1, 0L), one.metadata());
        assertEquals(List.of(new SchematicBlock(new BlockPos(1, 0, 1), 0)), one.blocks());
        // Format 1 keeps neither block entities nor entities, even though the tag contains both.
        assertEquals(List.of(0, 0), List.of(one.blockEntities().size(), one.entities().size()));

        SchematicData two = SchematicSerializer.fromTag(legacy(2), blocks());
        assertEquals(2, two.metadata().formatVersion());
        assertEquals(one.blocks(), two.blocks());
        // The pos becomes the block entity's position and is not kept in its data, which comes
        // back empty.
        assertEquals(List.of(new SchematicBlockEntity(new BlockPos(1, 0, 1), new CompoundTag())), two.blockEntities());
        // Only x was written, so the other coordinates and both rotations read as 0, and the
        // anchor and facing are null.
        assertEquals(List.of(new SchematicEntity("minecraft:armor_stand", 0.5D, 0.0D, 0.0D, 0.0F, 0.0F, null, null,
                new CompoundTag())), two.entities());
    }

    /**
     * The change is applied to root before parsing, and the IOException message must match
     * exactly.
     */
    private static void assertRejected(String message, CompoundTag root, Consumer<CompoundTag> change) {
        change.accept(root);
        assertEquals(message, assertThrows(IOException.class, () -> SchematicSerializer.fromTag(root, blocks())).getMessage());
    }

    /**
     * Builds a fresh tag on each call, so one check's change never leaks into another.
     */
    private static CompoundTag v3() {
        return SchematicSerializer.toTag(sample("bad"));
    }

    private static Consumer<CompoundTag> frame(Consumer<CompoundTag> change) {
        // Applies the change to the first entity compound, which is the sample's item frame.
        return root -> change.accept(root.getListOrEmpty("entities").getCompoundOrEmpty(0));
    }

    @Test
    void rejectsEachMalformedPart() {
        assertRejected("Not a Jalrilix schematic", v3(), r -> r.putString("format", "litematic"));
        assertRejected("Unsupported Jalrilix schematic format version: 4", v3(), r -> r.putInt("format_version", 4));
        // A size with two values instead of three is refused.
        assertRejected("Invalid schematic dimensions", v3(), r -> r.putIntArray("size", new int[]{2, 1}));
        assertRejected("Schematic exceeds the current maximum volume of 2000000", v3(),
                r -> r.putIntArray("size", new int[]{2000, 1, 1001}));
        assertRejected("Schematic has an empty palette", v3(), r -> r.put("palette", new ListTag()));
        // Three entries do not match the 2 x 1 x 2 = 4 positions.
        assertRejected("Invalid dense block-state array length", v3(), r -> r.putIntArray("block_states", new int[]{0, 0, 0}));
        // The palette has two entries, so index 2 at position 2 is out of range.
        assertRejected("Invalid palette index at dense block 2", v3(), r -> r.putIntArray("block_states", new int[]{0, 1, 2, 0}));
        assertRejected("Invalid palette index at block 0", legacy(2),
                r -> r.getListOrEmpty("blocks").getCompoundOrEmpty(0).putInt("state", 1));
        assertRejected("Position outside schematic bounds at block 0", legacy(1),
                r -> r.getListOrEmpty("blocks").getCompoundOrEmpty(0).putIntArray("pos", new int[]{2, 0, 0}));
        // An anchor with two values instead of three is refused.
        assertRejected("Invalid hanging-entity anchor at index 0", v3(), frame(e -> e.putIntArray("anchor", new int[]{1, 0})));
        assertRejected("Hanging-entity anchor outside schematic bounds at index 0", v3(),
                frame(e -> e.putIntArray("anchor", new int[]{0, 0, 2})));
        // A string that is not a direction name is refused as a facing.
        assertRejected("Invalid hanging-entity facing at index 0", v3(), frame(e -> e.putString("facing", "sideways")));
    }
}
