/*
 * Checks the wand's auto-place on a five-cell schematic row. Each test aims at one ghost by
 * standing the players south of it, right-clicks the floor under it, and compares the chat, the
 * world block and the inventory afterwards. buildTheRow saves and loads the row into a world that
 * disagrees with it (a stair facing north, stone where planks belong, no floor under the last
 * column) and switches auto-place on. reset restores build rights, calls ClientRun.reset, deletes
 * the file and clears the blocks the row touched, so each test starts from the same world.
 */
package com.jalrilix.client;

import static com.jalrilix.client.ClientRun.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrilix.TestGame;
import com.jalrilix.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AutoPlaceTest {
    /**
     * Far from the 0.5, 64, 0.5 spot that ClientRun.reset puts the players at.
     */
    private static final BlockPos ORIGIN = new BlockPos(5400, 80, 5400);
    /**
     * The facing the schematic expects; the world gets the same stairs facing north, so a click
     * has to turn them.
     */
    private static final BlockState EAST_STAIRS = Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST);

    @BeforeEach
    void buildTheRow() {
        // Layer 0: stone, east stairs, planks, stone, air; layer 1: stone over the air, with nothing to rest on.
        ClientRun.save("ap_row", "stp.", List.of(Blocks.STONE.defaultBlockState(), EAST_STAIRS,
                Blocks.OAK_PLANKS.defaultBlockState(), Blocks.AIR.defaultBlockState()), "stps.", "....s");
        // Floor only under x 0 to 3: column 4 gets none, so its layer-1 stone has no face to be
        // placed against.
        for (int x = 0; x < 4; x++) {
            host().level().setBlockAndUpdate(ORIGIN.offset(x, -1, 0), Blocks.STONE.defaultBlockState());
        }
        // The right block with the wrong facing, turned away from east.
        host().level().setBlockAndUpdate(ORIGIN.east(), EAST_STAIRS.setValue(StairBlock.FACING, Direction.NORTH));
        // Stone where the schematic wants planks, so this cell reports as blocked.
        host().level().setBlockAndUpdate(ORIGIN.east(2), Blocks.STONE.defaultBlockState());
        // Loaded after the world edits with its origin at ORIGIN, so schematic cell x lines up
        // with ORIGIN.east(x).
        ClientRun.load("ap_row", ORIGIN);
        // ClientRun.reset turns auto-place off after each test, so this toggle switches it on.
        ClientWandState.toggleAutoPlace();
    }

    @AfterEach
    void reset() {
        // Restored before ClientRun.reset so a test that fails while building is denied does not
        // leave the server player unable to build.
        host().serverPlayer().getAbilities().mayBuild = true;
        ClientRun.reset();
        ClientRun.delete("ap_row");
        // x 0 to 4 and y -1 to 1 cover the floor, both schematic layers and the turned stair.
        for (int x = 0; x < 5; x++) {
            for (int y = -1; y < 2; y++) {
                host().level().removeBlock(ORIGIN.offset(x, y, 0), false);
            }
        }
    }

    /** Stands both players two blocks south of the cell, eyes level with it, looking north at it. */
    private static void lookAt(BlockPos cell) {
        // setPos places the feet, so the eye height of 1.62 is taken off to bring the eyes to the
        // cell's mid-height; for cell y 80 the feet go to 78.88.
        double y = cell.getY() + 0.5D - 1.62D;
        host().localPlayer().setPos(cell.getX() + 0.5D, y, cell.getZ() + 2.5D);
        host().serverPlayer().setPos(cell.getX() + 0.5D, y, cell.getZ() + 2.5D);
        // A yaw of 180 degrees faces north (negative z), towards the cell two blocks ahead.
        host().localPlayer().setYRot(180.0F);
        host().serverPlayer().setYRot(180.0F);
    }

    /** A right click on the floor under the aimed cell; returns the chat it caused. */
    private static List<String> rightClick(BlockPos cell) {
        int before = ClientRun.chatSize();
        // The floor block under the cell is clicked on its top face, the same click a player makes
        // to place onto the ground.
        host().rightClickBlock(cell.below(), Direction.UP);
        // Lets the request reach the server and any reply chat come back before the new lines are
        // read.
        host().tickUntilIdle();
        return TestGame.newChat(before);
    }

    @Test
    void theAimedGhostIsPlacedFromTheInventoryAndWrongStairsAreTurned() {
        Inventory inventory = host().serverPlayer().getInventory();
        ClientRun.holdWand();
        ClientRun.buildMode();
        // Slot 20 lies in the main inventory, outside the hotbar slots 0 to 8.
        inventory.setItem(20, new ItemStack(Items.STONE, 1));

        lookAt(ORIGIN);
        // An empty list means the placement went through without any chat message.
        assertEquals(List.of(), rightClick(ORIGIN));
        assertEquals(Blocks.STONE.defaultBlockState(), host().level().getBlockState(ORIGIN));
        // The stone came from slot 20 through the selected hotbar slot, and the wand went back.
        assertTrue(inventory.getItem(20).isEmpty());
        assertTrue(inventory.getItem(0).is(ModItems.SCHEMATIC_WAND.get()));
        assertEquals(0, inventory.getSelectedSlot());

        lookAt(ORIGIN.east());
        // A player who may not build (adventure mode) gets no stair turned on the server.
        host().serverPlayer().getAbilities().mayBuild = false;
        assertEquals(List.of(), rightClick(ORIGIN.east()));
        assertEquals(Direction.NORTH, host().level().getBlockState(ORIGIN.east()).getValue(StairBlock.FACING));
        host().serverPlayer().getAbilities().mayBuild = true;
        assertEquals(List.of(), rightClick(ORIGIN.east()));
        assertEquals(EAST_STAIRS, host().level().getBlockState(ORIGIN.east()));

        lookAt(ORIGIN.east(2));
        // Planks are expected here but setup put stone down.
        assertEquals(List.of("That spot is blocked"), rightClick(ORIGIN.east(2)));
        lookAt(ORIGIN.east(3));
        // The only stone was spent on ORIGIN, so none is left.
        assertEquals(List.of("You have no Stone"), rightClick(ORIGIN.east(3)));
        // Refilled so the next refusal comes from the missing support alone, and so the kept count
        // can be checked.
        inventory.setItem(20, new ItemStack(Items.STONE, 1));
        lookAt(ORIGIN.offset(4, 1, 0));
        assertEquals(List.of("Nothing to place against there"), rightClick(ORIGIN.offset(4, 1, 0)));
        assertTrue(host().level().getBlockState(ORIGIN.offset(4, 1, 0)).isAir());
        // The refused placement used up nothing.
        assertEquals(1, inventory.getItem(20).getCount());

        // Auto-place off: the wand in build mode still swallows the click, and nothing is placed.
        ClientWandState.toggleAutoPlace();
        lookAt(ORIGIN.east(3));
        assertEquals(InteractionResult.PASS, host().rightClickBlock(ORIGIN.east(3).below(), Direction.UP));
        assertTrue(host().level().getBlockState(ORIGIN.east(3)).isAir());
    }

    @Test
    void withoutTheWandABlockThatDoesNotBelongIsRefused() {
        Inventory inventory = host().serverPlayer().getInventory();
        // Slot 0 is the selected slot after ClientRun.reset, so the planks are what the click
        // uses.
        inventory.setItem(0, new ItemStack(Items.OAK_PLANKS, 4));
        lookAt(ORIGIN);
        // Without the wand the click is still checked against the loaded ghost, and a wrong block
        // is refused.
        assertEquals(List.of("This spot needs Stone"), rightClick(ORIGIN));
        assertTrue(host().level().getBlockState(ORIGIN).isAir());
        assertEquals(4, inventory.getItem(0).getCount());
        // The message waits 12 client ticks before it repeats; the refusal does not.
        assertEquals(List.of(), rightClick(ORIGIN));
        for (int tick = 0; tick < 12; tick++) {
            host().clientTick();
        }
        assertEquals(List.of("This spot needs Stone"), rightClick(ORIGIN));

        inventory.setItem(0, new ItemStack(Items.STONE, 4));
        // With the matching block the same click places it and takes one from the stack: 4 becomes
        // 3.
        assertEquals(List.of(), rightClick(ORIGIN));
        assertEquals(Blocks.STONE.defaultBlockState(), host().level().getBlockState(ORIGIN));
        assertEquals(3, inventory.getItem(0).getCount());
    }
}
