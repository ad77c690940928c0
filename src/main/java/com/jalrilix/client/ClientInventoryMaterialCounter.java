/*
 * Counts how many of an item the local player holds, adding items stored inside any shulker box
 * items in the inventory.
 */
package com.jalrilix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;

public final class ClientInventoryMaterialCounter {
    private ClientInventoryMaterialCounter() {
    }

    /**
     * Blocks with no item form (asItem gives AIR) count as zero.
     */
    public static long count(Minecraft minecraft, Block block) {
        Item item = block.asItem();
        return item == Items.AIR ? 0L : count(minecraft, item);
    }

    /**
     * Returns zero with no player or an AIR target. Example: two slots of 64 stone plus a shulker
     * box holding three stacks of 64 stone gives 128 + 192 = 320.
     */
    public static long count(Minecraft minecraft, Item target) {
        if (minecraft.player == null || target == Items.AIR) {
            return 0L;
        }
        long count = 0L;
        Inventory inventory = minecraft.player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack carried = inventory.getItem(slot);
            if (carried.isEmpty()) {
                continue;
            }
            if (carried.is(target)) {
                count += carried.getCount();
            }
            // Runs even when the carried stack matched above, so for a shulker box target the box
            // itself and any boxes stored in it both count. Only one level of contents is
            // searched.
            if (isShulkerBox(carried)) {
                ItemContainerContents contents = carried.get(DataComponents.CONTAINER);
                if (contents != null) {
                    for (ItemStack stored : contents.nonEmptyItemCopyStream().toList()) {
                        if (stored.is(target)) {
                            count += stored.getCount();
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Matches any item whose placed block is a ShulkerBoxBlock.
     */
    private static boolean isShulkerBox(ItemStack stack) {
        return stack.getItem() instanceof BlockItem blockItem && blockItem.getBlock() instanceof ShulkerBoxBlock;
    }
}
