/*
 * Checks how the host's simulated left and right clicks behave while the schematic wand is held.
 * With the wand they set the two selection corners, report them in chat and leave the block
 * intact; in build mode or with an empty hand the clicks act as normal. The player's selected slot
 * and slot 4 are restored, and both stone blocks are removed, because the host player and level
 * are shared with other tests.
 */
package com.jalrilix.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrilix.TestGame;
import com.jalrilix.item.ModItems;
import com.jalrilix.item.WandInteractionState;
import com.jalrilix.selection.Selection;
import com.jalrilix.selection.SelectionManager;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChatLog;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.Test;

class JalrilixInteractionEventsTest {
    private static final BlockPos FIRST = new BlockPos(1010, 70, 1050);
    private static final BlockPos SECOND = new BlockPos(1013, 72, 1052);

    @Test
    void wandClicksSetCornersOnceAndKeepTheBlockOtherClicksAreLeftAlone() {
        FMLLoader.Host host = TestGame.host();
        ServerPlayer player = host.serverPlayer();
        Inventory inventory = player.getInventory();
        int selectedBefore = inventory.getSelectedSlot();
        ItemStack heldBefore = inventory.getItem(4);
        host.level().setBlockAndUpdate(FIRST, Blocks.STONE.defaultBlockState());
        host.level().setBlockAndUpdate(SECOND, Blocks.STONE.defaultBlockState());
        SelectionManager.clear(player.getUUID());
        // Selecting slot 4 and putting the wand there makes the wand the held item.
        inventory.setSelectedSlot(4);
        inventory.setItem(4, new ItemStack(ModItems.SCHEMATIC_WAND.get()));
        try {
            // The chat line count taken before each click lets newChat return only the lines that
            // click produced.
            int before = ChatLog.lines().size();
            // A false result means the left click did not go on to break the block; the stone
            // check further down confirms it.
            assertFalse(host.leftClickBlock(FIRST, Direction.UP));
            assertEquals(List.of("Position 1 set to 1010, 70, 1050"), TestGame.newChat(before));
            before = ChatLog.lines().size();
            assertEquals(InteractionResult.SUCCESS, host.rightClickBlock(SECOND, Direction.NORTH));
            assertEquals(List.of("Position 2 set to 1013, 72, 1052"), TestGame.newChat(before));
            Selection selection = SelectionManager.get(player.getUUID()).orElseThrow();
            assertEquals(Optional.of(FIRST), selection.first());
            assertEquals(Optional.of(SECOND), selection.second());
            // The stone at FIRST is still there after the left click.
            assertTrue(host.level().getBlockState(FIRST).is(Blocks.STONE));

            // In build mode the wand does not select: the click goes on and mines the block.
            WandInteractionState.setClientBuildMode(true);
            before = ChatLog.lines().size();
            // This time the click goes through, so the block at SECOND is mined.
            assertTrue(host.leftClickBlock(SECOND, Direction.UP));
            assertTrue(host.level().getBlockState(SECOND).isAir());
            // The first corner is unchanged, so the build-mode click selected nothing.
            assertEquals(Optional.of(FIRST), selection.first());
            WandInteractionState.setClientBuildMode(false);

            // Without the wand: the left click breaks the block, neither click sets a corner or speaks.
            inventory.setItem(4, ItemStack.EMPTY);
            // Clearing the selection lets the check below show that neither click creates a new
            // one.
            SelectionManager.clear(player.getUUID());
            assertTrue(host.leftClickBlock(FIRST, Direction.UP));
            assertTrue(host.level().getBlockState(FIRST).isAir());
            // An empty hand gives PASS on a right click.
            assertEquals(InteractionResult.PASS, host.rightClickBlock(SECOND.below(), Direction.UP));
            assertEquals(Optional.empty(), SelectionManager.get(player.getUUID()));
            // before was taken ahead of the build-mode click, so this covers that click and both
            // empty-hand clicks: none of them wrote to chat.
            assertEquals(List.of(), TestGame.newChat(before));
        } finally {
            // Build mode is set through a static call, so it is switched off here even when an
            // assertion fails, or it would carry over into other tests.
            WandInteractionState.setClientBuildMode(false);
            SelectionManager.clear(player.getUUID());
            inventory.setItem(4, heldBefore);
            inventory.setSelectedSlot(selectedBefore);
            host.level().removeBlock(FIRST, false);
            host.level().removeBlock(SECOND, false);
        }
    }
}
