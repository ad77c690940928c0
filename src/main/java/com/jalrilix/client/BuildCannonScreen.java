/*
 * Client screen for the build cannon menu. Buttons send menu button ids to the server; none of
 * them change cannon state locally. Each container tick re-reads the cannon block entity to
 * relabel the Start and Step buttons. The same tick uploads the inserted blueprint's schematic
 * once per name and hash pair, then refreshes the world preview. Rendering has two layers. The
 * background pass draws the panel and slot frames at screen coordinates. The label pass draws text
 * relative to the panel corner, showing either compact stats or a remaining-materials list
 * depending on a local toggle.
 */
package com.jalrilix.client;

import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.item.BlueprintItem;
import com.jalrilix.menu.BuildCannonMenu;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicMaterials;
import com.jalrilix.schematic.SchematicPlacementUnits;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.schematic.SchematicTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public final class BuildCannonScreen extends AbstractContainerScreen<BuildCannonMenu> {
    /**
     * Colours are ARGB ints; the top byte is alpha, so 0xFF values are opaque and SECTION is
     * mostly transparent.
     */
    private static final int TEXT = 0xFF404040;
    private static final int MUTED = 0xFF666666;
    private static final int ACCENT = 0xFF245A84;
    private static final int SECTION = 0x335B7891;

    private Button startButton;
    private Button stepButton;
    /**
     * Local-only flag set by the Materials button; it switches the right-hand lower panel between
     * the material list and the stats.
     */
    private boolean materials;
    /**
     * Holds the "name|hash" key of the last blueprint uploaded. It is reset to empty when the
     * blueprint slot holds no blueprint, so putting the same blueprint back triggers a fresh
     * upload.
     */
    private String lastSessionSyncKey = "";

    public BuildCannonScreen(BuildCannonMenu menu, Inventory inventory, Component title) {
        // The panel is 430 by 330 pixels. The inventory label sits at y 236, just above the player
        // slot frames drawn from y 248.
        super(menu, inventory, title, 430, 330);
        inventoryLabelX = 17;
        inventoryLabelY = 236;
    }

    @Override
    protected void init() {
        super.init();
        // init also runs again when the window is resized, so the preview is re-pointed at this
        // cannon's position each time.
        ClientBuildCannonPreview.setActive(menu.cannon().getBlockPos());
        int x = leftPos;
        int y = topPos;

        addMachineButton("N", x + 96, y + 43, 28, BuildCannonMenu.BTN_NORTH);
        addMachineButton("W", x + 64, y + 65, 28, BuildCannonMenu.BTN_WEST);
        addMachineButton("E", x + 128, y + 65, 28, BuildCannonMenu.BTN_EAST);
        addMachineButton("S", x + 96, y + 87, 28, BuildCannonMenu.BTN_SOUTH);
        addMachineButton("Y+", x + 166, y + 43, 46, BuildCannonMenu.BTN_UP);
        addMachineButton("Y-", x + 166, y + 65, 46, BuildCannonMenu.BTN_DOWN);
        // Created with an empty label, because updateButtonLabels fills in the current step value.
        stepButton = addRenderableWidget(Button.builder(Component.empty(), b -> click(BuildCannonMenu.BTN_STEP))
                .bounds(x + 166, y + 87, 46, 18).build());

        addMachineButton("Reset", x + 18, y + 136, 50, BuildCannonMenu.BTN_RESET_ORIGIN);
        addMachineButton("R-", x + 72, y + 136, 42, BuildCannonMenu.BTN_ROTATE_LEFT);
        addMachineButton("R+", x + 118, y + 136, 42, BuildCannonMenu.BTN_ROTATE_RIGHT);
        addMachineButton("MX", x + 164, y + 136, 38, BuildCannonMenu.BTN_MIRROR_X);
        addMachineButton("MZ", x + 206, y + 136, 38, BuildCannonMenu.BTN_MIRROR_Z);

        startButton = addRenderableWidget(Button.builder(Component.empty(), b -> click(BuildCannonMenu.BTN_TOGGLE_RUNNING))
                .bounds(x + 264, y + 140, 70, 18).build());
        // Unlike the other buttons, this one sends nothing to the server; it only flips the local
        // view toggle.
        addRenderableWidget(Button.builder(Component.literal("Materials"), b -> materials = !materials)
                .bounds(x + 340, y + 140, 72, 18).build());
        updateButtonLabels();
    }

    private void addMachineButton(String label, int x, int y, int width, int id) {
        addRenderableWidget(Button.builder(Component.literal(label), b -> click(id))
                .bounds(x, y, width, 18).build());
    }

    /**
     * Sends the button id for this menu's container id to the server. The null checks skip the
     * call when the client or its game mode is not available.
     */
    private void click(int id) {
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Runs every client tick while the screen is open; labels follow the cannon's synced state
     * instead of being set on click.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        updateButtonLabels();
        syncLocalSchematicForCannon();
        ClientBuildCannonPreview.refresh();
    }

    /**
     * Uploads at most once per key. If the same blueprint stays in the slot, the key matches and
     * the method returns. Swapping in a blueprint with a different name or hash changes the key
     * and causes one new upload call.
     */
    private void syncLocalSchematicForCannon() {
        ItemStack blueprint = menu.cannon().getItem(BuildCannonBlockEntity.BLUEPRINT_SLOT);
        if (!BlueprintItem.isBlueprint(blueprint)) {
            lastSessionSyncKey = "";
            return;
        }
        String name = BlueprintItem.getSchematicName(blueprint);
        String hash = BlueprintItem.getContentHash(blueprint);
        String key = name + "|" + hash;
        if (key.equals(lastSessionSyncKey)) {
            return;
        }
        // The key is stored before the upload call, so an unchanged key never repeats the call on
        // later ticks.
        lastSessionSyncKey = key;
        ClientSchematicTransfer.uploadForCannon(name, hash, menu.containerId);
    }

    private void updateButtonLabels() {
        // The null checks cover calls made before init has created the buttons. The label reads
        // Pause while the cannon runs and Start otherwise.
        if (startButton != null) startButton.setMessage(Component.literal(menu.cannon().isRunning() ? "Pause" : "Start"));
        if (stepButton != null) stepButton.setMessage(Component.literal("Step x" + menu.cannon().moveStep()));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        drawPanel(graphics, leftPos, topPos, imageWidth, imageHeight);

        // Two translucent (alpha 0x22) backgrounds mark the left work area and the right upgrade
        // and controls column.
        graphics.fill(leftPos + 12, topPos + 24, leftPos + 252, topPos + 168, 0x226A7D8C);
        graphics.fill(leftPos + 257, topPos + 24, leftPos + 418, topPos + 229, 0x226A7D8C);

        // Frames are drawn at the menu's slot positions: the blueprint slot, then three upgrade
        // slots 25 pixels apart.
        drawSlot(graphics, leftPos + 18, topPos + 43);
        drawSlot(graphics, leftPos + 264, topPos + 45);
        drawSlot(graphics, leftPos + 264, topPos + 70);
        drawSlot(graphics, leftPos + 264, topPos + 95);
        // Player inventory: 3 rows of 9 at 18-pixel pitch from y 248, then the hotbar row at y
        // 306.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) drawSlot(graphics, leftPos + 16 + col * 18, topPos + 248 + row * 18);
        }
        for (int col = 0; col < 9; col++) drawSlot(graphics, leftPos + 16 + col * 18, topPos + 306);
    }

    /**
     * Coordinates here are relative to the panel corner, unlike extractBackground, which adds
     * leftPos and topPos.
     */
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        BuildCannonBlockEntity cannon = menu.cannon();
        graphics.centeredText(font, title, imageWidth / 2, 8, ACCENT);
        graphics.horizontalLine(12, imageWidth - 13, 19, 0x80555555);

        drawSectionTitle(graphics, "Blueprint", 16, 29);
        drawSectionTitle(graphics, "Placement", 78, 29);
        drawSectionTitle(graphics, "Transforms", 18, 120);
        drawSectionTitle(graphics, "Upgrades", 263, 29);
        drawSectionTitle(graphics, "Controls", 263, 124);

        if (cannon.getItem(BuildCannonBlockEntity.BLUEPRINT_SLOT).isEmpty()) graphics.text(font, "Insert", 41, 48, 0xFF777777, false);
        graphics.text(font, "Speed", 289, 50, MUTED, false);
        graphics.text(font, "Construction", 289, 75, MUTED, false);
        graphics.text(font, "Demolition", 289, 100, MUTED, false);
        // Letter hints appear only while a slot is empty, so an inserted item's icon takes their
        // place.
        if (cannon.getItem(BuildCannonBlockEntity.SPEED_UPGRADE_SLOT).isEmpty()) graphics.text(font, "S", 270, 50, MUTED, false);
        if (cannon.getItem(BuildCannonBlockEntity.CONSTRUCTION_UPGRADE_SLOT).isEmpty()) graphics.text(font, "C", 270, 75, MUTED, false);
        if (cannon.getItem(BuildCannonBlockEntity.DEMOLITION_UPGRADE_SLOT).isEmpty()) graphics.text(font, "D", 270, 100, MUTED, false);

        // The material list needs a schematic name to load, so a blank name falls back to the
        // stats even when the toggle is on.
        if (materials && !cannon.schematicName().isBlank()) {
            renderMaterials(graphics, cannon.schematicName());
        } else {
            renderCompactStats(graphics, cannon);
        }
    }

    private void renderCompactStats(GuiGraphicsExtractor graphics, BuildCannonBlockEntity cannon) {
        int x = 263;
        int y = 171;
        BlockPos origin = cannon.placementOrigin();
        graphics.text(font, "Target", x, y, TEXT, false);
        graphics.text(font, trim(origin.getX() + ", " + origin.getY() + ", " + origin.getZ(), 91), x + 42, y, MUTED, false);

        // rotationQuarterTurns is multiplied by 90. For example 1 turn with X mirrored and step 4
        // gives "Rot 90°  M X-  x4".
        String transform = "Rot " + cannon.rotationQuarterTurns() * 90 + "\u00b0  M "
                + (cannon.mirrorX() ? "X" : "-") + (cannon.mirrorZ() ? "Z" : "-") + "  x" + cannon.moveStep();
        graphics.text(font, trim(transform, 128), x, y + 13, MUTED, false);

        // Locale.ROOT keeps a dot as the decimal mark, so 2.5 shots per second and 3 blocks per
        // shot print as "2.50/s  •  3/shot".
        String speed = String.format(Locale.ROOT, "%.2f/s  \u2022  %d/shot", cannon.shotsPerSecond(), cannon.blocksPerCycle());
        graphics.text(font, speed, x, y + 26, TEXT, false);

        // A negative total is clamped to 0 for display.
        int total = Math.max(0, cannon.totalBuildBlocks());
        graphics.text(font, "Progress " + cannon.buildIndex() + " / " + total, x, y + 39, MUTED, false);

        String machineState = cannon.isRunning() ? "Working" : "Idle";
        int color = cannon.isRunning() ? 0xFF247A24 : 0xFF505050;
        graphics.text(font, "Status  " + machineState, x, y + 52, color, false);
    }

    /**
     * Reloads the schematic from storage on every label pass while the materials view is open. The
     * counting call gets three functions: the palette state after rotation and mirroring, the
     * world position (origin plus the transformed relative position), and a lookup of the client
     * level's current state. With no client level it falls back to counting every block in the
     * schematic.
     */
    private void renderMaterials(GuiGraphicsExtractor graphics, String name) {
        int x = 263;
        int y = 171;
        try {
            SchematicData data = SchematicStorage.load(name, BuiltInRegistries.BLOCK);
            BuildCannonBlockEntity cannon = menu.cannon();
            Map<Block, Long> remaining;
            if (minecraft != null && minecraft.level != null) {
                remaining = SchematicPlacementUnits.countRemainingMaterials(data,
                        schematicBlock -> SchematicTransform.transformState(data.palette().get(schematicBlock.paletteIndex()),
                                cannon.rotationQuarterTurns(), cannon.mirrorX(), cannon.mirrorZ()),
                        schematicBlock -> cannon.placementOrigin().offset(
                                SchematicTransform.transformRelative(data, schematicBlock.relativePos(),
                                        cannon.rotationQuarterTurns(), cannon.mirrorX(), cannon.mirrorZ())),
                        minecraft.level::getBlockState);
            } else {
                remaining = SchematicMaterials.countBlocks(data);
            }
            List<Map.Entry<Block, Long>> rows = new ArrayList<>(remaining.entrySet());
            // Sorts by count, largest first; at most the top 4 rows are shown, 12 pixels apart.
            rows.sort(Map.Entry.<Block, Long>comparingByValue(Comparator.reverseOrder()));
            graphics.text(font, "Remaining", x, y, TEXT, false);
            if (rows.isEmpty()) {
                graphics.text(font, "All blocks placed", x, y + 16, 0xFF247A24, false);
                return;
            }
            for (int i = 0; i < Math.min(4, rows.size()); i++) {
                var row = rows.get(i);
                String count = "x" + row.getValue();
                graphics.text(font, trim(row.getKey().getName().getString(), 92), x, y + 14 + i * 12, MUTED, false);
                // Counts are right-aligned so their right edge sits at x 412.
                graphics.text(font, count, 412 - font.width(count), y + 14 + i * 12, MUTED, false);
            }
        } catch (IOException | RuntimeException exception) {
            graphics.text(font, "Materials unavailable", x, y + 16, 0xFFAA2222, false);
        }
    }

    private void drawSectionTitle(GuiGraphicsExtractor graphics, String text, int x, int y) {
        graphics.fill(x - 3, y - 2, x, y + 10, 0xFF4C9AD4);
        graphics.text(font, text, x + 4, y, ACCENT, false);
    }

    /**
     * Draws a bevelled frame: a dark outer border, a light fill, white lines on the top and left
     * and grey lines on the bottom and right.
     */
    private static void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF373737);
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFC6C6C6);
        g.horizontalLine(x + 2, x + w - 3, y + 2, 0xFFFFFFFF);
        g.verticalLine(x + 2, y + 2, y + h - 3, 0xFFFFFFFF);
        g.horizontalLine(x + 3, x + w - 3, y + h - 3, 0xFF555555);
        g.verticalLine(x + w - 3, y + 3, y + h - 3, 0xFF555555);
    }

    /**
     * An 18-pixel slot: a dark border, a 1-pixel white rim, then a 16-pixel grey interior where
     * the item icon sits.
     */
    private static void drawSlot(GuiGraphicsExtractor g, int x, int y) {
        g.fill(x, y, x + 18, y + 18, 0xFF373737);
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xFFFFFFFF);
        g.fill(x + 2, y + 2, x + 16, y + 16, 0xFF8B8B8B);
    }

    /**
     * Text wider than the limit is cut to the limit minus the width of "..." and then gets "..."
     * appended, so the result fits within the limit. Math.max keeps the cut width from going below
     * zero when the limit is narrower than the ellipsis.
     */
    private String trim(String text, int pixels) {
        if (font.width(text) <= pixels) return text;
        return font.plainSubstrByWidth(text, Math.max(0, pixels - font.width("..."))) + "...";
    }
}
