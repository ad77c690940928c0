/*
 * Drives the jalrilix wand and selection commands through TestGame.command against the host's
 * server player, and checks the chat replies along with the resulting inventory, world entities
 * and SelectionManager state. The wand test fills the inventory to show that the reply stays the
 * same when the wand has to be dropped as an item entity. The selection test walks show through no
 * selection, one corner and two corners, then clear.
 */
package com.jalrilix.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrilix.TestGame;
import com.jalrilix.item.ModItems;
import com.jalrilix.selection.SelectionManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class JalrilixCommandsTest {
    @Test
    void wandCommandGivesTheWandOrDropsItWhenTheInventoryIsFull() {
        ServerPlayer player = TestGame.host().serverPlayer();
        Inventory inventory = player.getInventory();
        // Emptying the inventory first makes slot 0 the first free slot, so that is where the wand
        // is expected.
        inventory.clearContent();
        assertEquals(List.of("Jalrilix schematic wand added to your inventory."), TestGame.command("jalrilix wand"));
        assertTrue(inventory.getItem(0).is(ModItems.SCHEMATIC_WAND.get()));

        // Full stone stacks in slots 0 to 35 leave no room for the wand, yet the expected reply is
        // unchanged.
        for (int slot = 0; slot < 36; slot++) {
            inventory.setItem(slot, new ItemStack(Items.STONE, 64));
        }
        // The count taken before the command lets the stream below skip the entities that already
        // existed and look only at ones listed after them.
        int entities = player.level().getAllEntities().size();
        assertEquals(List.of("Jalrilix schematic wand added to your inventory."), TestGame.command("jalrilix wand"));
        assertTrue(player.level().getAllEntities().stream().skip(entities)
                .anyMatch(e -> e instanceof ItemEntity item && item.getItem().is(ModItems.SCHEMATIC_WAND.get())));
        // The host player is shared by other tests, so its inventory is emptied again.
        inventory.clearContent();
    }

    @Test
    void selectionShowReportsCornersAndSizeAndClearForgetsThem() {
        ServerPlayer player = TestGame.host().serverPlayer();
        // The selection is cleared first because the shared host player may still hold one from
        // another test.
        SelectionManager.clear(player.getUUID());
        assertEquals(List.of("No Jalrilix selection yet."), TestGame.command("jalrilix selection show"));

        SelectionManager.getOrCreate(player.getUUID()).setFirst(new BlockPos(3, 64, -2));
        assertEquals(List.of("Position 1: 3, 64, -2 | Position 2: not set"), TestGame.command("jalrilix selection show"));

        SelectionManager.getOrCreate(player.getUUID()).setSecond(new BlockPos(1, 66, 0));
        // Each axis is counted inclusively: x from 1 to 3, y from 64 to 66 and z from -2 to 0 each
        // span 3 blocks, so the size is 3 x 3 x 3 = 27.
        assertEquals(List.of("Position 1: 3, 64, -2 | Position 2: 1, 66, 0 | Size: 3 x 3 x 3 (27 blocks)"),
                TestGame.command("jalrilix selection show"));

        assertEquals(List.of("Jalrilix selection cleared."), TestGame.command("jalrilix selection clear"));
        assertEquals(List.of("No Jalrilix selection yet."), TestGame.command("jalrilix selection show"));
    }
}
