/*
 * Exercises the save, list, info and delete commands end to end. Save scans the player's wand
 * selection, the file lands under the game directory's jalrilix/schematics folder, and
 * SchematicStorage reads it back for checking. The tests build real blocks, block entities and
 * entities at fixed far coordinates in the shared host level, and undo their world, selection and
 * file changes in finally blocks. The second test covers the refusal messages and the rule of one
 * capture per player, including that stopping the server drops a running capture.
 */
package com.jalrilix.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrilix.TestGame;
import com.jalrilix.block.ModBlocks;
import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.item.ModItems;
import com.jalrilix.schematic.SchematicBlock;
import com.jalrilix.schematic.SchematicBlockEntity;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicMetadata;
import com.jalrilix.schematic.SchematicScanManager;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.selection.Selection;
import com.jalrilix.selection.SelectionManager;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class JalrilixSchematicCommandsTest {
    /**
     * MIN and MAX enclose x 1000 to 1003, y 64 to 66 and z 1000 to 1002, which is 4 x 3 x 3 = 36
     * positions.
     */
    private static final BlockPos MIN = new BlockPos(1000, 64, 1000);
    private static final BlockPos MAX = new BlockPos(1003, 66, 1002);

    @Test
    void saveScansTheSelectionAndTheClientWritesTheFile() throws Exception {
        ServerPlayer player = TestGame.host().serverPlayer();
        ServerLevel level = TestGame.host().level();
        level.setBlockAndUpdate(MIN, Blocks.STONE.defaultBlockState());
        // East-facing stairs check that block state properties survive into the saved palette.
        level.setBlockAndUpdate(MIN.east(), Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST));
        level.setBlockAndUpdate(MIN.east(2), Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(MIN.east(3), ModBlocks.BUILD_CANNON.get().defaultBlockState());
        // The chest and the cannon are given contents so the test can check what save keeps and
        // what it drops.
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(MIN.east(2));
        chest.setItem(0, new ItemStack(Items.STONE, 5));
        BuildCannonBlockEntity cannon = (BuildCannonBlockEntity) level.getBlockEntity(MIN.east(3));
        cannon.setItem(BuildCannonBlockEntity.SPEED_UPGRADE_SLOT, new ItemStack(ModItems.SPEED_UPGRADE.get(), 2));
        ArmorStand stand = EntityType.ARMOR_STAND.create(level, EntitySpawnReason.COMMAND);
        // Relative to MIN this position is 1.5, 1.0, 1.5, which the entity assertion below
        // expects.
        stand.setPos(1001.5D, 65.0D, 1001.5D);
        level.addFreshEntity(stand);
        ItemFrame frame = EntityType.ITEM_FRAME.create(level, EntitySpawnReason.COMMAND);
        // The frame's anchor block is (2, 1, 1) relative to MIN, and its expected facing is north.
        frame.hangAt(new BlockPos(1002, 65, 1001), Direction.NORTH);
        frame.setItem(new ItemStack(Items.STONE));
        level.addFreshEntity(frame);
        Selection selection = SelectionManager.getOrCreate(player.getUUID());
        // The corners are set in reverse order, so save must work from the minimum corner
        // whichever corner was set first.
        selection.setFirst(MAX);
        selection.setSecond(MIN);
        try {
            // The name ends in '!', yet the file and the metadata name are expected to be
            // e2e_house.
            assertEquals(List.of("Schematic Saved"), TestGame.command("jalrilix save e2e_house!"));
            assertTrue(Files.isRegularFile(FMLPaths.GAMEDIR.get().resolve("jalrilix/schematics/e2e_house.jalrilix")));
            SchematicData data = SchematicStorage.load("e2e_house", level.registryAccess().lookupOrThrow(Registries.BLOCK));
            // A count of 36 blocks equals the whole 4 x 3 x 3 volume, so air positions are stored
            // too.
            assertEquals(List.of("e2e_house", "Dev", 4, 3, 3, 36), List.of(data.metadata().name(), data.metadata().author(),
                    data.sizeX(), data.sizeY(), data.sizeZ(), data.blocks().size()));
            for (SchematicBlock block : data.blocks()) {
                // Each stored block's palette entry must equal the live state at MIN plus its
                // relative position, which includes the stairs' facing.
                assertEquals(level.getBlockState(MIN.offset(block.relativePos())), data.palette().get(block.paletteIndex()));
            }
            // The chest is skipped; the cannon keeps its settings but not its items.
            CompoundTag live = cannon.saveWithoutMetadata(level.registryAccess());
            // Checking that the live tag holds Items first ensures that removing the key really
            // changes it, so the equality below proves the items were left out.
            assertTrue(live.contains("Items"));
            live.remove("Items");
            // The only block entity is the cannon at relative (3, 0, 0); the chest has no entry.
            assertEquals(List.of(new SchematicBlockEntity(new BlockPos(3, 0, 0), live)), data.blockEntities());
            // Armor stand and item frame, placed relative to the minimum corner, without identity or world position.
            assertEquals(List.of("minecraft:armor_stand 1.5 1.0 1.5 null null", "minecraft:item_frame 2.5 1.5 1.03125 "
                    + new BlockPos(2, 1, 1) + " " + Direction.NORTH), data.entities().stream().map(e -> e.entityTypeId() + " " + e.relativeX()
                    + " " + e.relativeY() + " " + e.relativeZ() + " " + e.hangingAnchorRelative() + " " + e.hangingFacing()).toList());
            // Neither entity may carry a UUID or a TileX key.
            assertFalse(data.entities().stream().anyMatch(e -> e.data().contains("UUID") || e.data().contains("TileX")));
        } finally {
            SelectionManager.clear(player.getUUID());
            chest.clearContent();
            cannon.clearContent();
            for (int i = 0; i < 4; i++) {
                // Clears the four blocks from MIN eastward that the test placed.
                level.removeBlock(MIN.east(i), false);
            }
            stand.discard();
            frame.discard();
            SchematicStorage.delete("e2e_house");
        }
    }

    @Test
    void saveReportsMissingCornersBadNamesOversizeAndABusyCapture() throws Exception {
        ServerPlayer player = TestGame.host().serverPlayer();
        // With the selection cleared, neither corner is set.
        SelectionManager.clear(player.getUUID());
        try {
            String corners = "Set both selection positions with the schematic wand first.";
            assertEquals(List.of(corners), TestGame.command("jalrilix save x"));
            Selection selection = SelectionManager.getOrCreate(player.getUUID());
            selection.setFirst(MIN);
            // One corner alone still gives the same refusal.
            assertEquals(List.of(corners), TestGame.command("jalrilix save x"));
            // This makes a 2000 x 1 x 1001 selection, which is 2,002,000 blocks and just over the
            // 2,000,000 limit.
            selection.setSecond(MIN.offset(1999, 0, 1000));
            assertEquals(List.of("Could not save schematic: Selection is too large. Maximum is 2000000 blocks"),
                    TestGame.command("jalrilix save big"));
            // A 2 x 1 x 1 selection passes the size check, so the name check is what fails next.
            selection.setSecond(MIN.east());
            assertEquals(List.of("Could not save schematic: Schematic name must contain letters or numbers"),
                    TestGame.command("jalrilix save ._-"));

            // Starting a capture directly leaves the player with one in progress when the command
            // runs.
            SchematicScanManager.start(player, selection, "busy_one");
            // The second reply line belongs to busy_one, because afterwards only busy_one's file
            // exists.
            assertEquals(List.of("Could not save schematic: You already have a schematic capture in progress",
                    "Schematic Saved"), TestGame.command("jalrilix save busy_two"));
            assertEquals(List.of(true, false), List.of(Files.exists(SchematicStorage.directory().resolve("busy_one.jalrilix")),
                    Files.exists(SchematicStorage.directory().resolve("busy_two.jalrilix"))));

            // Leaving the world drops a capture still running: the world opened next takes a new one.
            SchematicScanManager.start(player, selection, "busy_left");
            // Stopping the server drops the busy_left capture before it writes anything.
            TestGame.host().server().stopServer();
            assertEquals(List.of("Schematic Saved"), TestGame.command("jalrilix save busy_next"));
            assertFalse(Files.exists(SchematicStorage.directory().resolve("busy_left.jalrilix")));
        } finally {
            SelectionManager.clear(player.getUUID());
            // Only busy_one and busy_next ever produce files, so those are the only ones deleted.
            SchematicStorage.delete("busy_one");
            SchematicStorage.delete("busy_next");
        }
    }

    @Test
    void listInfoAndDeleteWorkOnSavedFilesAndReportMissingOnes() throws Exception {
        var door = Blocks.OAK_DOOR.defaultBlockState();
        // A 2 x 2 x 1 layout of stone, a door's lower half, air and the door's upper half. Info
        // later reports 3 required blocks (the non-air positions) and 2 block types (stone and the
        // door).
        SchematicData data = new SchematicData(new SchematicMetadata("cmd_info_a", "Tester", "1.0-test", 3, 0L), 2, 2, 1,
                List.of(Blocks.AIR.defaultBlockState(), Blocks.STONE.defaultBlockState(), door,
                        door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER)),
                List.of(new SchematicBlock(new BlockPos(0, 0, 0), 1), new SchematicBlock(new BlockPos(1, 0, 0), 2),
                        new SchematicBlock(new BlockPos(0, 1, 0), 0), new SchematicBlock(new BlockPos(1, 1, 0), 3)));
        SchematicStorage.save(data);
        // The copy has the same content under another file name, so its stored metadata name is
        // still cmd_info_a.
        Files.copy(SchematicStorage.directory().resolve("cmd_info_a.jalrilix"), SchematicStorage.directory().resolve("cmd_info_b.jalrilix"));
        try {
            List<String> names = SchematicStorage.listNames();
            // listNames is expected to put cmd_info_b directly after cmd_info_a.
            assertTrue(names.indexOf("cmd_info_a") >= 0 && names.indexOf("cmd_info_b") == names.indexOf("cmd_info_a") + 1);
            // The list reply gives the count followed by every name joined with commas.
            assertEquals(List.of("Jalrilix schematics (" + names.size() + "): " + String.join(", ", names)),
                    TestGame.command("jalrilix list"));
            // Info accepts the name with its .jalrilix extension.
            assertEquals(List.of("cmd_info_a | Author: Tester | Created in MC 1.0-test | Size: 2 x 2 x 1"
                    + " | Required blocks: 3 | Block types: 2"), TestGame.command("jalrilix info cmd_info_a.jalrilix"));
            assertEquals(List.of("Could not load schematic: Schematic not found: no_such_one"),
                    TestGame.command("jalrilix info no_such_one"));
            assertEquals(List.of("Deleted cmd_info_a.jalrilix"), TestGame.command("jalrilix delete cmd_info_a"));
            // The '!' is dropped before the lookup, and the refusal names the cleaned cmd_info_a,
            // which is already gone.
            assertEquals(List.of("Schematic not found: cmd_info_a"), TestGame.command("jalrilix delete cmd_info_a!"));
            assertFalse(SchematicStorage.listNames().contains("cmd_info_a"));
            // Deleting cmd_info_a leaves the copy in place.
            assertTrue(SchematicStorage.listNames().contains("cmd_info_b"));
        } finally {
            SchematicStorage.delete("cmd_info_a");
            SchematicStorage.delete("cmd_info_b");
        }
    }
}
