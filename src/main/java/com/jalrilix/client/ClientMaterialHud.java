/*
 * Client HUD panel listing the materials the player still lacks for one named schematic. show
 * stores the name and data and computes the list at once; tick recomputes it every
 * REFRESH_INTERVAL_TICKS calls while the panel is visible. render only draws the cached list, so
 * drawing never recounts the inventory. Required counts come from remaining placements when
 * ClientSchematicPlacement has the same schematic loaded, and from whole-schematic totals
 * otherwise.
 */
package com.jalrilix.client;

import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicMaterials;
import com.jalrilix.schematic.SchematicPlacementUnits;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

public final class ClientMaterialHud {
    /**
     * Rows past this count are not drawn.
     */
    private static final int MAX_VISIBLE = 15;
    /**
     * 40 ticks is two seconds at the standard 20 ticks per second.
     */
    private static final int REFRESH_INTERVAL_TICKS = 40;
    private static final int PANEL_WIDTH = 176;
    private static final int ROW_HEIGHT = 13;
    private static final float ICON_SCALE = 0.70f;

    /**
     * ARGB colours sharing alpha 0xE6, so the whole panel is slightly translucent.
     */
    private static final int PANEL_DARK = 0xE6000000;
    private static final int PANEL_GREY = 0xE6C6C6C6;
    private static final int PANEL_HIGHLIGHT = 0xE6FFFFFF;
    private static final int PANEL_SHADOW = 0xE6555555;
    private static final int TEXT = 0xE6404040;
    private static final int TEXT_MUTED = 0xE6666666;
    private static final int TEXT_MISSING = 0xE6B71C1C;

    /**
     * hide clears only this flag; the source name and data stay, and isVisible also needs
     * sourceData.
     */
    private static boolean visible;
    private static String sourceName;
    private static SchematicData sourceData;
    private static List<MaterialEntry> cachedMissing = List.of();
    private static int refreshTicks;

    private ClientMaterialHud() {
    }

    public static boolean isVisible() {
        return visible && sourceData != null;
    }

    public static boolean isShowing(String name) {
        return isVisible() && sourceName != null && sourceName.equals(name);
    }

    /**
     * A null or blank name or null data is ignored, leaving any earlier panel state unchanged.
     */
    public static void show(String name, SchematicData data) {
        if (data == null || name == null || name.isBlank()) {
            return;
        }
        sourceName = name;
        sourceData = data;
        visible = true;
        refreshNow();
    }

    /**
     * When visible this hides the panel whatever name is passed, so toggling for a different
     * schematic hides instead of switching.
     */
    public static void toggle(String name, SchematicData data) {
        if (isVisible()) {
            hide();
        } else {
            show(name, data);
        }
    }

    public static void hide() {
        visible = false;
    }

    /**
     * Resets the counter only, so the next recompute comes a full interval later from tick.
     */
    public static void requestRefresh() {
        if (isVisible()) {
            refreshTicks = 0;
        }
    }

    public static void tick() {
        if (!isVisible()) {
            return;
        }
        // Example: the counter climbs once per call and at 40 resets to 0 and recomputes, once
        // every 40 visible ticks.
        refreshTicks++;
        if (refreshTicks >= REFRESH_INTERVAL_TICKS) {
            refreshTicks = 0;
            refreshNow();
        }
    }

    /**
     * With no player or source data the list empties. Otherwise each required block gets an entry
     * only when need exceeds the inventory count, and the list is stored as an immutable copy for
     * render.
     */
    public static void refreshNow() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || sourceData == null) {
            cachedMissing = List.of();
            return;
        }

        Map<Block, Long> required = requiredBlocks(minecraft);
        List<MaterialEntry> missing = new ArrayList<>();
        for (Map.Entry<Block, Long> entry : required.entrySet()) {
            Block block = entry.getKey();
            long need = entry.getValue();
            long have = countInventory(minecraft, block);
            // Example: need 64, have 70 gives 0 and no row; need 64, have 10 gives 54.
            long missingCount = Math.max(0L, need - have);
            if (missingCount > 0L) {
                missing.add(new MaterialEntry(block, block.getName().getString(), need, have, missingCount));
            }
        }
        // Largest shortfall first; equal shortfalls are ordered by display name, ignoring case.
        missing.sort(Comparator.comparingLong(MaterialEntry::missing).reversed()
            .thenComparing(MaterialEntry::name, String.CASE_INSENSITIVE_ORDER));
        cachedMissing = List.copyOf(missing);
    }

    private static Map<Block, Long> requiredBlocks(Minecraft minecraft) {
        if (ClientSchematicPlacement.hasLoadedSchematic()
            && sourceName != null
            && sourceName.equals(ClientSchematicPlacement.loadedName())
            && minecraft.level != null) {
            // Used only when the placement holds the schematic with the same name and a level
            // exists; it gets the placement's state transform, its world-position mapping and the
            // level's getBlockState.
            return SchematicPlacementUnits.countRemainingMaterials(
                sourceData,
                ClientSchematicPlacement::transformedState,
                ClientSchematicPlacement::worldPos,
                minecraft.level::getBlockState
            );
        }
        return SchematicMaterials.countBlocks(sourceData);
    }

    private static long countInventory(Minecraft minecraft, Block block) {
        return ClientInventoryMaterialCounter.count(minecraft, block);
    }

    public static void render(GuiGraphicsExtractor graphics, Minecraft minecraft) {
        if (!isVisible() || minecraft.player == null || minecraft.gui.hud.isHidden()) {
            return;
        }

        List<MaterialEntry> rows = cachedMissing;
        int visibleRows = Math.min(MAX_VISIBLE, rows.size());
        // Empty list: fixed 38 pixels for title and message. Otherwise 16 for title, 6 gap, 13 per
        // row and 4 bottom padding; three rows give 16 + 6 + 39 + 4 = 65.
        int height = rows.isEmpty() ? 38 : 16 + 6 + visibleRows * ROW_HEIGHT + 4;
        // Anchors the panel to the bottom-right corner with a 6 pixel margin.
        int x = graphics.guiWidth() - PANEL_WIDTH - 6;
        int y = graphics.guiHeight() - height - 6;

        drawPanel(graphics, x, y, PANEL_WIDTH, height);

        String title = sourceName == null ? "Materials" : "Materials: " + sourceName;
        graphics.text(minecraft.font, trim(minecraft, title, PANEL_WIDTH - 12), x + 6, y + 6, TEXT, false);

        if (rows.isEmpty()) {
            graphics.text(minecraft.font, trim(minecraft, "All required materials covered.", PANEL_WIDTH - 12), x + 6, y + 21, TEXT_MUTED, false);
            return;
        }

        for (int i = 0; i < visibleRows; i++) {
            MaterialEntry row = rows.get(i);
            int rowY = y + 20 + i * ROW_HEIGHT;
            // Blocks without an item form get no icon, but their row text is still drawn.
            ItemStack icon = row.block().asItem() == Items.AIR ? ItemStack.EMPTY : new ItemStack(row.block());
            if (!icon.isEmpty()) {
                // The translate and scale are pushed and popped so the 70% icon scale doesn't leak
                // into the text drawn after it.
                graphics.pose().pushMatrix();
                graphics.pose().translate(x + 5, rowY + 1);
                graphics.pose().scale(ICON_SCALE, ICON_SCALE);
                graphics.item(icon, 0, 0);
                graphics.pose().popMatrix();
            }
            int nameX = x + 19;
            int countRight = x + PANEL_WIDTH - 6;
            String count = "x" + row.missing();
            // Name space runs from nameX to 5 pixels left of the right-aligned count, with a floor
            // of 20. A count 18 pixels wide leaves 170 - 18 - 19 - 5 = 128.
            int nameWidth = Math.max(20, countRight - minecraft.font.width(count) - nameX - 5);
            graphics.text(minecraft.font, trim(minecraft, row.name(), nameWidth), nameX, rowY + 2, TEXT, false);
            graphics.text(minecraft.font, count, countRight - minecraft.font.width(count), rowY + 2, TEXT_MISSING, false);
        }

    }

    /**
     * Dark outer fill forms a 1 pixel border around a grey inset, then highlight lines on the top
     * and left and shadow lines on the bottom and right give a raised bevel.
     */
    private static void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, PANEL_DARK);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, PANEL_GREY);
        graphics.horizontalLine(x + 2, x + width - 3, y + 2, PANEL_HIGHLIGHT);
        graphics.verticalLine(x + 2, y + 2, y + height - 3, PANEL_HIGHLIGHT);
        graphics.horizontalLine(x + 2, x + width - 3, y + height - 3, PANEL_SHADOW);
        graphics.verticalLine(x + width - 3, y + 2, y + height - 3, PANEL_SHADOW);
    }

    /**
     * Returns text unchanged if it fits. Otherwise it cuts the text to maxWidth minus the ellipsis
     * width, floored at 0, and appends "...".
     */
    private static String trim(Minecraft minecraft, String text, int maxWidth) {
        if (minecraft.font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        int allowed = Math.max(0, maxWidth - minecraft.font.width(ellipsis));
        return minecraft.font.plainSubstrByWidth(text, allowed) + ellipsis;
    }

    /**
     * The display name is stored so sorting and drawing don't rebuild it from the block.
     */
    public record MaterialEntry(Block block, String name, long required, long have, long missing) {
    }
}
