package com.jalrilix.menu;

import com.jalrilix.blockentity.SchematicTableBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Slotless menu: the screen lists local schematics and uploads the chosen one against this menu's
 * containerId.
 */
public final class SchematicTableMenu extends AbstractContainerMenu {
    private final SchematicTableBlockEntity table;

    /**
     * No slots are added: the menu only ties a containerId to this table.
     */
    public SchematicTableMenu(int containerId, Inventory inventory, SchematicTableBlockEntity table) {
        super(ModMenus.SCHEMATIC_TABLE.get(), containerId);
        this.table = table;
    }

    public SchematicTableBlockEntity table() {
        return table;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots there is nothing to move. EMPTY ends the shift-click loop at once.
        return ItemStack.EMPTY;
    }

    /**
     * Same rule as the cannon: the table must still stand there and the player be within 8 blocks.
     */
    @Override
    public boolean stillValid(Player player) {
        // An identity check, so a replaced table at the same position also closes the menu; 64.0
        // is 8 blocks squared.
        return table.getLevel() != null
                && table.getLevel().getBlockEntity(table.getBlockPos()) == table
                && player.distanceToSqr(Vec3.atCenterOf(table.getBlockPos())) <= 64.0D;
    }
}
