/*
 * Opens the wand's placement screen with G and drives it through clicks, scrolls, typed characters
 * and keys, then reads back the drawn texts, widget states, chat, the schematic files and the
 * client placement state. drawn renders a fresh frame on every call, so each lookup sees the
 * screen as it is now; clickName builds on it to scroll the name list until the wanted row is
 * drawn and then click it. The tests cover opening and closing, the schematics list with load,
 * info and per-row materials, saving, deleting through a confirm dialog, the settings and keybind
 * views, the materials table with shulker contents and the HUD, and tooltip widening.
 */
package com.jalrilix.client;

import static com.jalrilix.client.ClientRun.click;
import static com.jalrilix.client.ClientRun.frameTexts;
import static com.jalrilix.client.ClientRun.host;
import static com.jalrilix.client.ClientRun.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrilix.TestGame;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.selection.Selection;
import com.jalrilix.selection.SelectionManager;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class WandPlacementScreenTest {
    private static final List<BlockState> PALETTE = List.of(Blocks.STONE.defaultBlockState(),
            Blocks.OAK_PLANKS.defaultBlockState(), Blocks.AIR.defaultBlockState());
    /**
     * Each schematic name a test may create, including ws_new, which the save test writes through
     * the screen; reset deletes all of them.
     */
    private static final String[] NAMES = {"ws_a", "ws_b", "ws_c", "ws_d", "ws_new"};
    private static final BlockPos ORIGIN = new BlockPos(5100, 80, 5100);
    /**
     * Block names as the material table draws them.
     */
    private static final String STONE = "Stone";
    private static final String PLANKS = "Oak Planks";

    @AfterEach
    void reset() {
        ClientRun.reset();
        ClientRun.delete(NAMES);
    }

    private static WandPlacementScreen open() {
        ClientRun.holdWand();
        ClientRun.press(GLFW.GLFW_KEY_G);
        // assertInstanceOf checks the open screen's type and returns it cast.
        return assertInstanceOf(WandPlacementScreen.class, Minecraft.getInstance().gui.screen());
    }

    private static GuiGraphicsExtractor.Text drawn(String text) {
        // Returns the first text entry equal to text, or null when it is not drawn, e.g. a row
        // scrolled out of the list.
        return host().renderFrame().graphics().entries.stream()
                .filter(entry -> entry instanceof GuiGraphicsExtractor.Text t && t.text().equals(text))
                .map(GuiGraphicsExtractor.Text.class::cast).findFirst().orElse(null);
    }

    /** Scrolls the list down over a drawn row until the name shows, then clicks it. */
    private static void clickName(WandPlacementScreen screen, String name) throws IOException {
        List<String> names = SchematicStorage.listNames();
        // At most one scroll per stored name; each scroll is sent at the position of some
        // currently drawn name, so it lands on the list.
        for (int i = 0; i < names.size() && drawn(name) == null; i++) {
            GuiGraphicsExtractor.Text row = names.stream().map(WandPlacementScreenTest::drawn)
                    .filter(java.util.Objects::nonNull).findFirst().orElseThrow();
            assertTrue(screen.mouseScrolled(row.x(), row.y(), 0.0D, -1.0D));
        }
        GuiGraphicsExtractor.Text row = drawn(name);
        // Clicks with button 0 one pixel inside the row text's top-left corner.
        assertTrue(screen.mouseClicked(new MouseButtonEvent(row.x() + 1, row.y() + 1, 0), false));
    }

    private static void type(WandPlacementScreen screen, String text) {
        for (char c : text.toCharArray()) {
            screen.charTyped(new CharacterEvent(c));
        }
        // A tick follows the typed characters, as the save test does after each selection change
        // before reading the save button.
        screen.tick();
    }

    @Test
    void gOpensTheScreenOnlyWithTheWandAndClosesIt() {
        int before = ClientRun.chatSize();
        // Without the wand G opens nothing, even after a client tick, and only sends the hint to
        // chat.
        host().pressKey(GLFW.GLFW_KEY_G);
        assertNull(Minecraft.getInstance().gui.screen());
        host().clientTick();
        assertNull(Minecraft.getInstance().gui.screen());
        assertEquals(List.of("Hold the Schematic Wand to open its menu"), TestGame.newChat(before));

        WandPlacementScreen screen = open();
        assertTrue(frameTexts().containsAll(List.of("JALRILIX", "WAND", "Loaded: None")));
        // A second G with the wand closes the screen again.
        host().pressKey(GLFW.GLFW_KEY_G);
        assertNull(Minecraft.getInstance().gui.screen());
    }

    @Test
    void schematicsTabListsSelectsLoadsAndShowsInfoAndMaterials() throws IOException {
        ClientRun.save("ws_a", "sp.", PALETTE, "s");
        // ws_b is one layer of rows "sp" and "s.", which Info reports as 2 x 1 x 2 with 3 blocks,
        // the '.' being air, and 2 material types.
        ClientRun.save("ws_b", "sp.", PALETTE, "sp/s.");
        ClientRun.save("ws_c", "sp.", PALETTE, "ppp/sp.", "p../...");
        ClientRun.save("ws_d", "sp.", PALETTE, "s");
        // Aiming at the top face of the block below ORIGIN makes Load place the schematic at
        // ORIGIN, as asserted after the click.
        host().aim(ORIGIN.below(), net.minecraft.core.Direction.UP);
        WandPlacementScreen screen = open();
        int count = SchematicStorage.listNames().size();
        assertTrue(frameTexts().contains("SCHEMATICS (" + count + ")"));

        // Four names do not fit the three rows: the list scrolls to reach the last one.
        clickName(screen, "ws_d");
        clickName(screen, "ws_b");
        click(screen, "Load");
        assertEquals("ws_b", ClientSchematicPlacement.loadedName());
        assertEquals(ORIGIN, ClientSchematicPlacement.origin());
        List<String> texts = frameTexts();
        assertTrue(texts.containsAll(List.of("Loaded: ws_b", "Loaded ws_b", "*")), texts.toString());

        click(screen, "Info");
        texts = frameTexts();
        assertTrue(texts.containsAll(List.of("ws_b", "Author:", "Dev", "Size:", "2 x 1 x 2", "Blocks:", "3",
                "Material types:", "2")), texts.toString());
        click(screen, "Back");
        // Back returns to the view with the save prompt.
        assertTrue(frameTexts().contains("Save selection as:"));

        // Each row has its own materials button: ws_c needs 5 planks and 1 stone, no inventory columns.
        clickName(screen, "ws_c");
        GuiGraphicsExtractor.Text row = drawn("ws_c");
        // Every row has a Materials button, so the one for ws_c is picked as visible and 5 pixels
        // above its row text.
        AbstractWidget rowButton = screen.children().stream().filter(w -> w.visible
                && w.getMessage().getString().equals("Materials") && w.getY() == row.y() - 5).findFirst().orElseThrow();
        click(screen, rowButton);
        texts = frameTexts();
        int heading = texts.indexOf("MATERIALS - WS_C");
        // ws_c counts both layers: "ppp", "sp." and "p.." give 5 planks, and "sp." gives the 1
        // stone.
        assertEquals(List.of("Block", "Need", PLANKS, "5", STONE, "1"), texts.subList(heading + 1, heading + 7));
        // Opened from a row, the table has no Have column.
        assertFalse(texts.contains("Have"));
    }

    @Test
    void saveNeedsACompleteSelectionAndANameThenSendsTheSaveCommand() {
        BlockPos corner = new BlockPos(5150, 70, 5150);
        host().level().setBlockAndUpdate(corner, Blocks.STONE.defaultBlockState());
        WandPlacementScreen screen = open();
        AbstractWidget save = widget(screen, "Save");
        AbstractWidget nameBox = screen.children().stream()
                .filter(w -> w instanceof net.minecraft.client.gui.components.EditBox).findFirst().orElseThrow();
        click(screen, nameBox);
        assertTrue(screen.isTypingSchematicName());
        // While typing, G is a letter: the screen stays open.
        host().pressKey(GLFW.GLFW_KEY_G);
        assertInstanceOf(WandPlacementScreen.class, Minecraft.getInstance().gui.screen());
        Selection selection = SelectionManager.getOrCreate(host().serverPlayer().getUUID());
        selection.setFirst(corner);
        selection.setSecond(corner.east());
        screen.tick();
        // A complete selection with no name still keeps Save inactive.
        assertFalse(save.active, "no name");
        // Clearing and re-creating the selection leaves only the first corner set, so a name alone
        // is not enough either.
        SelectionManager.clear(host().serverPlayer().getUUID());
        selection = SelectionManager.getOrCreate(host().serverPlayer().getUUID());
        selection.setFirst(corner);
        type(screen, "ws new!");
        assertFalse(save.active, "half a selection");
        selection.setSecond(corner.east());
        screen.tick();
        assertTrue(save.active);

        int before = ClientRun.chatSize();
        click(screen, save);
        host().tickUntilIdle();
        assertEquals(List.of("Schematic Saved"), TestGame.newChat(before));
        // The typed "ws new!" is stored as ws_new.jalrilix.
        assertTrue(java.nio.file.Files.exists(SchematicStorage.directory().resolve("ws_new.jalrilix")));
        // The status line is cut to 90 pixels.
        assertTrue(frameTexts().contains("Saving ws_ne..."));

        // Removes the block this test set; reset does not clear it.
        host().level().removeBlock(corner, false);
    }

    @Test
    void deleteAsksFirstEscapeCancelsAndConfirmDeletesAndUnloads() throws IOException {
        ClientRun.save("ws_d", "sp.", PALETTE, "s");
        ClientRun.load("ws_d", ORIGIN);
        WandPlacementScreen screen = open();
        clickName(screen, "ws_d");
        click(screen, "Delete");
        List<String> texts = frameTexts();
        assertTrue(texts.containsAll(List.of("Delete Schematic", "Delete this schematic?", "ws_d",
                "This cannot be undone.", "Cancel")), texts.toString());
        // The dialog takes every key: Escape closes it and not the screen.
        host().pressKey(GLFW.GLFW_KEY_ESCAPE);
        // The same screen instance is still open.
        assertTrue(Minecraft.getInstance().gui.screen() == screen);
        assertFalse(frameTexts().contains("Delete Schematic"));
        assertTrue(SchematicStorage.listNames().contains("ws_d"));

        // The first Delete opens the dialog again and the second is the dialog's confirm button,
        // which deletes the file and unloads ws_d, the loaded schematic.
        click(screen, "Delete");
        click(screen, "Delete");
        assertFalse(SchematicStorage.listNames().contains("ws_d"));
        assertFalse(ClientSchematicPlacement.hasLoadedSchematic());
        assertTrue(frameTexts().contains("Deleted ws_d..."));
    }

    @Test
    void settingsTabTogglesLockAutoPlaceAndLayerModeAndListsTheKeybinds() {
        WandPlacementScreen screen = open();
        click(screen, "Settings");
        // Defaults before anything changes: select mode and a move step of 1.
        assertTrue(frameTexts().containsAll(List.of("Mode: Select", "Move step: 1")));
        // Without a loaded schematic only auto-place can change.
        assertFalse(widget(screen, "Lock: Off").active);
        assertFalse(widget(screen, "View: Whole").active);
        // Closes the screen so it is opened again once a schematic is loaded.
        screen.onClose();

        // Two layers, "s" then "p", so the layer view reads "Layer 1/2".
        ClientRun.save("ws_a", "sp.", PALETTE, "s", "p");
        ClientRun.load("ws_a", ORIGIN);
        screen = open();
        click(screen, "Settings");
        int before = ClientRun.chatSize();
        click(screen, "Lock: Off");
        click(screen, "Auto-place: Off");
        click(screen, "View: Whole");
        assertTrue(ClientSchematicPlacement.isLocked());
        assertTrue(ClientWandState.isAutoPlaceEnabled());
        assertTrue(ClientSchematicPlacement.isLayerMode());
        // Only lock and auto-place report in chat; switching the view to layers adds no line.
        assertEquals(List.of("Jalrilix schematic locked.", "Auto-place enabled"), TestGame.newChat(before));
        // Each toggled button is found again under its new label.
        widget(screen, "Lock: On");
        widget(screen, "Auto-place: On");
        widget(screen, "Layer 1/2");
        click(screen, "Lock: On");
        assertFalse(ClientSchematicPlacement.isLocked());

        click(screen, "Keybinds");
        List<String> texts = frameTexts();
        int title = texts.indexOf("KEYBINDS");
        // The first four lines after the title are checked in order; the rest only for presence.
        assertEquals(List.of("G:", "Open this menu", "Shift + Scroll:", "Switch select / build mode"),
                texts.subList(title + 1, title + 5));
        assertTrue(texts.containsAll(List.of("Page Up:", "Move up / next layer", "[:", "Rotate left", "V:",
                "Toggle move step (1 / 5)")), texts.toString());
        // The keybind view replaces the settings buttons.
        assertFalse(texts.contains("Lock: On"));
    }

    @Test
    void materialTabCountsHeldBlocksWithShulkerContentsAndTogglesTheHud() {
        ClientRun.save("ws_a", "sp.", PALETTE, "sss/pp.");
        ClientRun.load("ws_a", ORIGIN);
        WandPlacementScreen screen = open();
        host().serverPlayer().getInventory().setItem(1, new ItemStack(Items.STONE, 1));
        ItemStack box = new ItemStack(Items.SHULKER_BOX);
        // Contents stored in the shulker box count as held: stone is 1 in slot 1 plus 1 in the
        // box, 2 in all, and planks are the box's 5; the empty entry adds nothing.
        box.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.STONE, 1),
                ItemStack.EMPTY, new ItemStack(Items.OAK_PLANKS, 5))));
        host().serverPlayer().getInventory().setItem(20, box);
        click(screen, "Materials");
        List<String> texts = frameTexts();
        int header = texts.indexOf("Block");
        // One row fits this window; the wheel shows the next.
        assertEquals(List.of("Block", "Need", "Have", "Missing", PLANKS, "2", "5", "0", "1-1 / 2"),
                texts.subList(header, header + 9));
        assertTrue(screen.mouseScrolled(200, 150, 0, -1));
        texts = frameTexts();
        header = texts.indexOf("Block");
        // Stone needs 3, has 2 and misses 1.
        assertEquals(List.of(STONE, "3", "2", "1", "2-2 / 2"), texts.subList(header + 4, header + 9));

        assertFalse(ClientMaterialHud.isVisible());
        click(screen, "HUD: Off");
        assertTrue(ClientMaterialHud.isShowing("ws_a"));
        texts = frameTexts();
        // The tab also draws the HUD's "Materials: ws_a" header and an "x1" count, matching the
        // one stone still missing.
        assertTrue(texts.containsAll(List.of("HUD: On", "Materials: ws_a", "x1")), texts.toString());
        click(screen, "HUD: On");
        assertFalse(ClientMaterialHud.isVisible());
        assertFalse(frameTexts().contains("Materials: ws_a"));
    }

    @Test
    void tooltipsAreWidenedOnlyWhileTheWandScreenIsOpen() {
        ClientRun.save("ws_a", "sp.", PALETTE, "s");
        ClientRun.load("ws_a", ORIGIN);
        // With the screen closed a posted GatherComponents keeps its max width: 200 for a 480-wide
        // screen.
        assertEquals(200, NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(480, 200)).getMaxWidth());
        WandPlacementScreen screen = open();
        click(screen, "Settings");
        AbstractWidget lock = widget(screen, "Lock: Off");
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(480, 270);
        // Drawing with the mouse two pixels inside the Lock button adds that button's tooltip to
        // the frame.
        screen.extractFrame(graphics, lock.getX() + 2, lock.getY() + 2, 0.0F);
        GuiGraphicsExtractor.Tooltip tooltip = graphics.entries.stream()
                .filter(GuiGraphicsExtractor.Tooltip.class::isInstance).map(GuiGraphicsExtractor.Tooltip.class::cast)
                .findFirst().orElseThrow();
        // While the screen is open the tooltip gets 250 pixels on a 480-wide frame and wraps the
        // lock text into two lines.
        assertEquals(250, tooltip.maxWidth());
        assertEquals(List.of("A locked schematic cannot be moved,", "rotated or mirrored."), tooltip.lines());
        // Narrow screens keep at least 170; a width already above the target is left alone.
        assertEquals(170, NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(100, 150)).getMaxWidth());
        assertEquals(300, NeoForge.EVENT_BUS.post(new RenderTooltipEvent.GatherComponents(480, 300)).getMaxWidth());
    }
}
