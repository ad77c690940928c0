/*
 * Client screen for the schematic table. It reads the local schematic names from SchematicStorage
 * and shows them eight at a time in a scrollable list, drawn in panel coordinates. A left click
 * picks one, and the create button sends it through ClientSchematicTransfer under the menu's
 * containerId. The list reloads in init and then every 40 ticks; each reload clamps the scroll and
 * clears a selection that vanished. One status line reports a send attempt or a read failure,
 * otherwise the selected name or a prompt, and the button is active only while a name is selected.
 */
package com.jalrilix.client;

import com.jalrilix.menu.SchematicTableMenu;
import com.jalrilix.schematic.SchematicStorage;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Table screen: lists the player's local schematic files; the chosen one is uploaded against this
 * menu's containerId and the server answers with a Blueprint.
 */
public final class SchematicTableScreen extends AbstractContainerScreen<SchematicTableMenu> {
    /**
     * Colours are ARGB with full alpha; every text draw uses one of them with the shadow off.
     */
    private static final int TEXT = 0xFF404040;
    private static final int MUTED = 0xFF666666;
    private static final int ACCENT = 0xFF245A84;
    private static final int SUCCESS = 0xFF247A24;
    private static final int ERROR = 0xFFAA2222;
    // List area in panel coordinates: eight 14-pixel rows starting at y = 42.
    private static final int LIST_LEFT = 12;
    private static final int LIST_TOP = 42;
    private static final int ROW_HEIGHT = 14;
    private static final int VISIBLE_ROWS = 8;

    /**
     * Null until init runs, which is why updateButton checks it.
     */
    private Button createButton;
    /**
     * Names in the order storage gave them. refreshSchematics replaces the list as a whole and
     * never edits it in place.
     */
    private List<String> names = List.of();
    /**
     * The chosen name, or null. It survives a reload only while that name is still listed.
     */
    private String selectedName;
    /**
     * Index of the first visible name, kept within 0 to max(0, size - 8).
     */
    private int scroll;
    private int refreshTicks;
    /**
     * An empty status means none is shown, so extractLabels falls back to the selection or the
     * prompt.
     */
    private String status = "";
    private boolean statusError;

    public SchematicTableScreen(SchematicTableMenu menu, Inventory inventory, Component title) {
        // The panel is 260 pixels wide and 196 high; every offset below is measured from its
        // top-left corner.
        super(menu, inventory, title, 260, 196);
    }

    @Override
    protected void init() {
        super.init();
        // The button is 112 pixels wide, 12 pixels in from the right edge at panel y 166. The
        // status line to its left is trimmed to stay clear of it.
        createButton = addRenderableWidget(Button.builder(
                Component.translatable("screen.jalrilix.table.create"),
                button -> createBlueprint()
        ).bounds(leftPos + imageWidth - 124, topPos + 166, 112, 20).build());
        // Loads the list at once, so the first frame shows names and the button's active state is
        // already correct.
        refreshSchematics();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Polls storage every 40 ticks, about two seconds, so files saved meanwhile appear.
        if (++refreshTicks >= 40) {
            refreshTicks = 0;
            refreshSchematics();
        }
    }

    /**
     * Reloads names from storage and drops a selection whose file is gone; a read failure empties
     * the list and shows the reason.
     */
    private void refreshSchematics() {
        try {
            // A fixed copy, so files that change later appear only at the next poll.
            names = List.copyOf(SchematicStorage.listNames());
        } catch (IOException exception) {
            names = List.of();
            // A failure clears the names and shows the reason. A later successful poll brings the
            // names back but leaves this status until a click or a send replaces it.
            setStatus(Component.translatable("screen.jalrilix.table.read_failed", exception.getMessage()).getString(), true);
        }
        if (selectedName != null && !names.contains(selectedName)) {
            selectedName = null;
        }
        // Example: with 12 names, scroll 6 becomes min(6, 4) = 4. With 5 names the upper bound is
        // -3, and max brings it to 0.
        scroll = Math.max(0, Math.min(scroll, names.size() - VISIBLE_ROWS));
        updateButton();
    }

    private void updateButton() {
        // With no selection the button is disabled; createBlueprint still checks for null on its
        // own.
        if (createButton != null) createButton.active = selectedName != null;
    }

    private void createBlueprint() {
        if (selectedName == null) {
            return;
        }
        // The server reply (the Blueprint and its message) comes later, once every chunk has arrived.
        if (ClientSchematicTransfer.uploadForTable(selectedName, menu.containerId)) {
            setStatus(Component.translatable("screen.jalrilix.table.sending", selectedName).getString(), false);
        } else {
            setStatus(Component.translatable("screen.jalrilix.table.send_failed", selectedName).getString(), true);
        }
    }

    private void setStatus(String message, boolean error) {
        status = message;
        statusError = error;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets such as the create button get the click first.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        int slot = rowAt(event.x(), event.y());
        // Only the left button selects. A click on an empty row is ignored: with 3 names and
        // scroll 0, visible row 5 fails 0 + 5 < 3.
        if (event.button() == 0 && slot >= 0 && scroll + slot < names.size()) {
            selectedName = names.get(scroll + slot);
            // A new choice clears the last upload's status line.
            setStatus("", false);
            updateButton();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The wheel scrolls anywhere inside the list area, empty rows included; outside it, the
        // parent screen handles the wheel.
        if (rowAt(mouseX, mouseY) >= 0) {
            // One row per wheel notch; wheel up shows earlier names.
            scroll = Math.max(0, Math.min(scroll - (int) Math.signum(scrollY), names.size() - VISIBLE_ROWS));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The visible row under the point, or -1 outside the list.
     */
    private int rowAt(double mouseX, double mouseY) {
        // Moves the point into panel coordinates so the list constants apply.
        double x = mouseX - leftPos;
        double y = mouseY - topPos;
        // The list spans x 12 to 248 and y 42 to 42 + 8 * 14 = 154; the right and bottom edges are
        // outside.
        if (x < LIST_LEFT || x >= imageWidth - LIST_LEFT || y < LIST_TOP || y >= LIST_TOP + VISIBLE_ROWS * ROW_HEIGHT) {
            return -1;
        }
        // Example: panel y 70 gives (70 - 42) / 14 = 2, the third visible row.
        return (int) ((y - LIST_TOP) / ROW_HEIGHT);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos;
        int y = topPos;
        // A dark outer frame, then a light grey face inset by two pixels, with white lines top and
        // left and grey lines bottom and right for a raised bevel.
        graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xFF373737);
        graphics.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, 0xFFC6C6C6);
        graphics.horizontalLine(x + 2, x + imageWidth - 3, y + 2, 0xFFFFFFFF);
        graphics.verticalLine(x + 2, y + 2, y + imageHeight - 3, 0xFFFFFFFF);
        graphics.horizontalLine(x + 3, x + imageWidth - 3, y + imageHeight - 3, 0xFF555555);
        graphics.verticalLine(x + imageWidth - 3, y + 3, y + imageHeight - 3, 0xFF555555);
        // Recessed list area, one pixel larger than the rows on each side.
        graphics.fill(x + LIST_LEFT - 1, y + LIST_TOP - 1, x + imageWidth - LIST_LEFT + 1, y + LIST_TOP + VISIBLE_ROWS * ROW_HEIGHT + 1, 0xFF555555);
        graphics.fill(x + LIST_LEFT, y + LIST_TOP, x + imageWidth - LIST_LEFT, y + LIST_TOP + VISIBLE_ROWS * ROW_HEIGHT, 0xFF8B8B8B);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Labels draw in panel coordinates, so the list constants are used here without leftPos or
        // topPos.
        graphics.centeredText(font, title, imageWidth / 2, 8, ACCENT);
        graphics.horizontalLine(12, imageWidth - 13, 19, 0x80555555);
        graphics.fill(13, 27, 16, 39, 0xFF4C9AD4);
        // The header count is the total number of names, not just the visible rows.
        graphics.text(font, Component.translatable("screen.jalrilix.table.schematics", names.size()), 20, 29, ACCENT, false);

        if (names.isEmpty()) {
            graphics.text(font, Component.translatable("screen.jalrilix.table.empty"), LIST_LEFT + 4, LIST_TOP + 4, 0xFFE0E0E0, false);
        }
        int hovered = rowAt(mouseX, mouseY);
        // Stops after eight rows or at the end of the list, whichever comes first.
        for (int slot = 0; slot < VISIBLE_ROWS && scroll + slot < names.size(); slot++) {
            String name = names.get(scroll + slot);
            int rowY = LIST_TOP + slot * ROW_HEIGHT;
            boolean selected = name.equals(selectedName);
            // The selection beats hover: a selected row gets the face grey and dark text, a row
            // that is only hovered gets a darker grey and white text.
            if (selected || slot == hovered) {
                graphics.fill(LIST_LEFT, rowY, imageWidth - LIST_LEFT, rowY + ROW_HEIGHT, selected ? 0xFFC6C6C6 : 0xFF9A9A9A);
            }
            // Room for a name: 260 - 24 - 8 = 228 pixels.
            graphics.text(font, trim(name, imageWidth - LIST_LEFT * 2 - 8), LIST_LEFT + 4, rowY + 3, selected ? TEXT : 0xFFFFFFFF, false);
        }
        // The range is shown from 1: scroll 3 of 12 names reads "4-11 / 12".
        if (names.size() > VISIBLE_ROWS) {
            String range = (scroll + 1) + "-" + Math.min(names.size(), scroll + VISIBLE_ROWS) + " / " + names.size();
            graphics.text(font, range, imageWidth - LIST_LEFT - font.width(range), 29, MUTED, false);
        }

        // The status comes first, then the selected name, then the translated prompt.
        String line = !status.isBlank() ? status
                : selectedName == null ? Component.translatable("screen.jalrilix.table.select").getString() : selectedName;
        int color = !status.isBlank() ? (statusError ? ERROR : SUCCESS) : TEXT;
        // Trimmed to 260 - 124 - 20 = 116 pixels, so a line starting at x 16 ends by 132, before
        // the button at 136.
        graphics.text(font, trim(line, imageWidth - 124 - 20), 16, 172, color, false);
    }

    /**
     * Cuts text to fit pixels and adds "...".
     */
    private String trim(String text, int pixels) {
        // Text that already fits is returned unchanged.
        if (font.width(text) <= pixels) return text;
        // Room is left for the ellipsis. If the width is narrower than "..." itself, the cut keeps
        // no characters and only "..." shows.
        return font.plainSubstrByWidth(text, Math.max(0, pixels - font.width("..."))) + "...";
    }
}
