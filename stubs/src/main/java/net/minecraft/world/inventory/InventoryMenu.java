// Stand-in for Minecraft's player inventory menu (the real game is not available here):
// containerId 0; menu slots 9..35 are inventory 9..35 and 36..44 the hotbar 0..8.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory, Player owner) {
        super(null, 0);
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i < 5 ? Inventory.SLOT_OFFHAND : 36 + i - 5, 0, 0));
        }
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(inventory, i, 0, 0));
        }
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(inventory, i, 0, 0));
        }
    }

    /**
     * Always moves nothing here; Minecraft's inventory menu shift-moves the stack between
     * sections.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
