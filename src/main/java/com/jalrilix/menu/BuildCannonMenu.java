/*
 * Container menu for a build cannon. Four machine slots backed by the block entity are added first
 * (indices 0–3), then 27 main-inventory slots (4–30) and 9 hotbar slots (31–39). Button ids
 * received in clickMenuButton are forwarded to cannon operations. Every machine slot refuses
 * placement and pickup while the cannon runs or a shot is in flight, and quickMoveStack routes
 * shift-clicks between the two sides by item type.
 */
package com.jalrilix.menu;

import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.item.BlueprintItem;
import com.jalrilix.item.ModItems;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class BuildCannonMenu extends AbstractContainerMenu {
    /**
     * Ids handled in clickMenuButton; any other id is rejected there by returning false.
     */
    public static final int BTN_TOGGLE_RUNNING = 0;
    public static final int BTN_NORTH = 1;
    public static final int BTN_SOUTH = 2;
    public static final int BTN_WEST = 3;
    public static final int BTN_EAST = 4;
    public static final int BTN_UP = 5;
    public static final int BTN_DOWN = 6;
    public static final int BTN_ROTATE_LEFT = 7;
    public static final int BTN_ROTATE_RIGHT = 8;
    public static final int BTN_MIRROR_X = 9;
    public static final int BTN_MIRROR_Z = 10;
    public static final int BTN_STEP = 11;
    public static final int BTN_RESET_ORIGIN = 12;

    /**
     * Equals the number of machine slots added before the player slots; quickMoveStack uses it as
     * the boundary between the two groups of indices.
     */
    private static final int MACHINE_SLOT_COUNT = 4;
    private final BuildCannonBlockEntity cannon;

    public BuildCannonMenu(int containerId, Inventory inventory, BuildCannonBlockEntity cannon) {
        super(ModMenus.BUILD_CANNON.get(), containerId);
        this.cannon = cannon;
        // The last two arguments are the slot's pixel position on the screen.
        addSlot(new Slot(cannon, BuildCannonBlockEntity.BLUEPRINT_SLOT, 19, 44) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return canEditMachine() && BlueprintItem.isBlueprint(stack);
            }

            @Override
            public boolean mayPickup(Player player) {
                return canEditMachine();
            }

            @Override
            public int getMaxStackSize() {
                // Limits the blueprint slot to a single item whatever the stack's own maximum.
                return 1;
            }
        });
        addSlot(new Slot(cannon, BuildCannonBlockEntity.SPEED_UPGRADE_SLOT, 265, 46) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return canEditMachine() && stack.is(ModItems.SPEED_UPGRADE.get());
            }

            @Override
            public boolean mayPickup(Player player) {
                return canEditMachine();
            }

            @Override
            public int getMaxStackSize() {
                // The effective limit is the smaller of this and the item's stack size, which is 4
                // for speed upgrades.
                return BuildCannonBlockEntity.MAX_UPGRADES;
            }
        });
        addSlot(new Slot(cannon, BuildCannonBlockEntity.CONSTRUCTION_UPGRADE_SLOT, 265, 71) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return canEditMachine() && stack.is(ModItems.CONSTRUCTION_UPGRADE.get());
            }

            @Override
            public boolean mayPickup(Player player) {
                return canEditMachine();
            }

            @Override
            public int getMaxStackSize() {
                return BuildCannonBlockEntity.MAX_UPGRADES;
            }
        });
        addSlot(new Slot(cannon, BuildCannonBlockEntity.DEMOLITION_UPGRADE_SLOT, 265, 96) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return canEditMachine() && stack.is(ModItems.DEMOLITION_UPGRADE.get());
            }

            @Override
            public boolean mayPickup(Player player) {
                return canEditMachine();
            }

            @Override
            public int getMaxStackSize() {
                return 1;
            }
        });
        addPlayerInventory(inventory, 17, 249);
        addPlayerHotbar(inventory, 17, 307);
    }

    // Machine slots are locked while the cannon is running or a shot is still in flight.
    private boolean canEditMachine() {
        return !cannon.isRunning() && !cannon.hasShotInFlight();
    }

    public BuildCannonBlockEntity cannon() {
        return cannon;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The step is read once and used by all six move buttons; with a step of 5, BTN_WEST calls
        // move(-5, 0, 0). North is negative Z and up is positive Y.
        int step = cannon.moveStep();
        switch (id) {
            case BTN_TOGGLE_RUNNING -> cannon.toggleRunning();
            case BTN_NORTH -> cannon.move(0, 0, -step);
            case BTN_SOUTH -> cannon.move(0, 0, step);
            case BTN_WEST -> cannon.move(-step, 0, 0);
            case BTN_EAST -> cannon.move(step, 0, 0);
            case BTN_UP -> cannon.move(0, step, 0);
            case BTN_DOWN -> cannon.move(0, -step, 0);
            case BTN_ROTATE_LEFT -> cannon.rotateCounterClockwise();
            case BTN_ROTATE_RIGHT -> cannon.rotateClockwise();
            case BTN_MIRROR_X -> cannon.toggleMirrorX();
            case BTN_MIRROR_Z -> cannon.toggleMirrorZ();
            case BTN_STEP -> cannon.toggleMoveStep();
            case BTN_RESET_ORIGIN -> cannon.resetPlacementOrigin();
            default -> {
                return false;
            }
        }
        // Returning true reports the id as handled.
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack source = slot.getItem();
        // The copy keeps what the slot held before the move; returning ItemStack.EMPTY instead
        // means nothing was moved.
        ItemStack result = source.copy();
        if (index < MACHINE_SLOT_COUNT) {
            if (!canEditMachine()) {
                return ItemStack.EMPTY;
            }
            // reverse=true fills from the last index down, so items taken from the machine go to
            // the hotbar (31–39) before the main inventory.
            if (!moveItemStackTo(source, MACHINE_SLOT_COUNT, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (BlueprintItem.isBlueprint(source)) {
            // Player-side items go only to the one machine slot matching their type, and are also
            // blocked while the machine is locked.
            if (!canEditMachine() || !moveItemStackTo(source, 0, 1, false)) {
                return ItemStack.EMPTY;
            }
        } else if (source.is(ModItems.SPEED_UPGRADE.get())) {
            if (!canEditMachine() || !moveItemStackTo(source, 1, 2, false)) {
                return ItemStack.EMPTY;
            }
        } else if (source.is(ModItems.CONSTRUCTION_UPGRADE.get())) {
            if (!canEditMachine() || !moveItemStackTo(source, 2, 3, false)) {
                return ItemStack.EMPTY;
            }
        } else if (source.is(ModItems.DEMOLITION_UPGRADE.get())) {
            if (!canEditMachine() || !moveItemStackTo(source, 3, 4, false)) {
                return ItemStack.EMPTY;
            }
        } else {
            // Other items are not moved at all, so there is no shuffling between main inventory
            // and hotbar.
            return ItemStack.EMPTY;
        }
        // A fully moved stack empties the slot; a partial move only marks the slot as changed.
        if (source.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return result;
    }

    @Override
    public boolean stillValid(Player player) {
        // Whether the player may keep this menu open is decided by the block entity.
        return cannon.stillValid(player);
    }

    private void addPlayerInventory(Inventory inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9–35 form the main grid on an 18-pixel pitch; row 1, column 2
                // gives index 20 at (x+36, y+18).
                addSlot(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
    }

    private void addPlayerHotbar(Inventory inventory, int x, int y) {
        for (int col = 0; col < 9; col++) {
            // Hotbar slots use inventory indices 0–8 in one row.
            addSlot(new Slot(inventory, col, x + col * 18, y));
        }
    }
}
