// Stand-in for Minecraft's container menu (the real game is not available here): slots, the carried
// stack, stack moving, clicks (PICKUP, QUICK_MOVE, SWAP) and menu buttons.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /**
     * Empty here; in the game, closing the menu returns the carried stack to the player's
     * inventory or drops it.
     */
    public void removed(Player player) {
    }

    /**
     * PICKUP ignores the button here, and any index out of range does nothing. In the game, a
     * right click takes half a stack or places one item, and a click outside the window drops the
     * carried stack.
     */
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        if (slotIndex < 0 || slotIndex >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        switch (input) {
            case QUICK_MOVE -> {
                if (slot.mayPickup(player)) {
                    // Called once here; the game repeats the call while the slot still holds the
                    // same item.
                    quickMoveStack(player, slotIndex);
                }
            }
            case SWAP -> {
                ItemStack hotbar = player.getInventory().getItem(button);
                ItemStack inSlot = slot.getItem();
                if ((inSlot.isEmpty() || slot.mayPickup(player)) && (hotbar.isEmpty() || slot.mayPlace(hotbar))) {
                    player.getInventory().setItem(button, inSlot);
                    slot.set(hotbar);
                }
            }
            case PICKUP -> {
                ItemStack inSlot = slot.getItem();
                if (carried.isEmpty()) {
                    if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                        carried = slot.remove(inSlot.getCount());
                        slot.setChanged();
                    }
                } else if (slot.mayPlace(carried)) {
                    if (inSlot.isEmpty()) {
                        int moved = Math.min(carried.getCount(), slot.getMaxStackSize(carried));
                        slot.set(carried.split(moved));
                    } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                        int moved = Math.min(carried.getCount(), slot.getMaxStackSize(inSlot) - inSlot.getCount());
                        if (moved > 0) {
                            inSlot.grow(moved);
                            carried.shrink(moved);
                            slot.setChanged();
                        }
                    } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                        slot.set(carried);
                        carried = inSlot;
                    }
                }
            }
        }
    }

    /** Moves the stack into slots start..end-1: first onto matching stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int room = slot.getMaxStackSize(target) - target.getCount();
                    int count = Math.min(room, stack.getCount());
                    if (count > 0) {
                        target.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(reverse ? end - 1 - n : start + n);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                int count = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
                slot.set(stack.split(count));
                moved = true;
            }
        }
        return moved;
    }
}
