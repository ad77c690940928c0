// Stand-in for Minecraft's AbstractContainerScreen (the real game is not available here): a screen over a client menu, with a centred panel and slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A screen over a client menu that draws only slot items and labels: unlike Minecraft's, it shows
 * no slot highlight, carried item or item tooltips, and it skips dragging, throwing outside the
 * panel and number-key swaps.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Inventory playerInventory;
    protected final Component playerInventoryTitle = Component.literal("Inventory");
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventory = playerInventory;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 96;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void tick() {
        super.tick();
        containerTick();
    }

    protected void containerTick() {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** Closes the player's container as well as the screen. */
    @Override
    public void onClose() {
        if (minecraft.player != null) {
            minecraft.player.closeContainer();
        }
        super.onClose();
    }

    /** Widgets, then the items in the slots, then the labels in panel coordinates. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) {
                graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
            }
        }
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** Widgets first; else a click on a slot picks up or (with Shift held) quick-moves through the game mode. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = slotAt(event.x(), event.y());
        if (slot == null || minecraft.gameMode == null || minecraft.player == null) {
            return false;
        }
        boolean shift = minecraft.getWindow().isKeyHeld(GLFW.GLFW_KEY_LEFT_SHIFT)
                || minecraft.getWindow().isKeyHeld(GLFW.GLFW_KEY_RIGHT_SHIFT);
        // Only pick-up and quick-move are sent, whereas Minecraft also sends other click kinds,
        // such as a double-click collecting matching items.
        minecraft.gameMode.handleContainerInput(menu.containerId, slot.index, event.button(),
                shift ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, minecraft.player);
        return true;
    }

    /** The slot whose 16x16 square lies under the point, if any. */
    @Nullable
    public Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (x >= 0 && y >= 0 && x < 16 && y < 16) {
                return slot;
            }
        }
        return null;
    }
}
