/*
 * Renders frames through the test host and checks what the wand draws: outline boxes picked out by
 * colour, ghost block geometry, and the text of its panels. Outlines come back relative to the
 * camera, so outlines shifts them by the player's eye position and prints them in the same format
 * that cell builds for an expected block cell, so whole lists of boxes compare as strings. The
 * tests cover select mode, a loaded schematic in build mode, layer mode and the material HUD,
 * which recounts against the world on its own tick schedule.
 */
package com.jalrilix.client;

import static com.jalrilix.client.ClientRun.click;
import static com.jalrilix.client.ClientRun.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrilix.selection.Selection;
import com.jalrilix.selection.SelectionManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.ClientHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class PreviewFrameTest {
    private static final BlockPos ORIGIN = new BlockPos(5300, 80, 5300);
    /**
     * The test's own comment reads the key characters 's', 'p' and '.' as stone, planks and air,
     * and pf_mat adds 't' for the stairs, the fourth entry.
     */
    private static final List<BlockState> PALETTE = List.of(Blocks.STONE.defaultBlockState(),
            Blocks.OAK_PLANKS.defaultBlockState(), Blocks.AIR.defaultBlockState(), Blocks.OAK_STAIRS.defaultBlockState());

    @AfterEach
    void reset() {
        ClientRun.reset();
        ClientRun.delete("pf_row", "pf_mat");
        // Clears x 0..5 and y 0..1 in the z = 0 row, which covers the 4 x 2 pf_row footprint and
        // the six-cell pf_mat row, so placed blocks do not carry into the next test.
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 2; y++) {
                host().level().removeBlock(ORIGIN.offset(x, y, 0), false);
            }
        }
    }

    /** The outlines of one colour, back in world coordinates, as "minX,minY,minZ..maxX,maxY,maxZ" rounded to 0.001. */
    private static List<String> outlines(ClientHooks.Frame frame, int color) {
        // Adding the eye position back to each box gives world coordinates, which is what makes
        // them match cell's output.
        Vec3 camera = host().localPlayer().getEyePosition();
        List<String> boxes = new ArrayList<>();
        for (SubmitNodeCollector.Outline outline : frame.nodes().outlines) {
            if (outline.color() == color) {
                AABB box = outline.box().move(camera.x, camera.y, camera.z);
                // Locale.ROOT keeps the decimal point a dot, so the strings equal cell's on any
                // default locale.
                boxes.add(String.format(java.util.Locale.ROOT, "%.3f,%.3f,%.3f..%.3f,%.3f,%.3f",
                        box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));
            }
        }
        return boxes;
    }

    /**
     * Expected box for one block grown by margin on every side, e.g. 5310,70,5310 with 0.004 gives
     * "5309.996,69.996,5309.996..5311.004,71.004,5311.004".
     */
    private static String cell(BlockPos pos, double margin) {
        return String.format(java.util.Locale.ROOT, "%.3f,%.3f,%.3f..%.3f,%.3f,%.3f", pos.getX() - margin,
                pos.getY() - margin, pos.getZ() - margin, pos.getX() + 1 + margin, pos.getY() + 1 + margin, pos.getZ() + 1 + margin);
    }

    @Test
    void selectModeDrawsTheCornersTheSelectionBoxAndTheSelectPanel() {
        BlockPos first = new BlockPos(5310, 70, 5310);
        BlockPos second = new BlockPos(5308, 72, 5311);
        Selection selection = SelectionManager.getOrCreate(host().serverPlayer().getUUID());
        selection.setFirst(first);
        ClientRun.holdWand();
        ClientHooks.Frame frame = host().renderFrame();
        assertEquals(List.of(cell(first, 0.004)), outlines(frame, 0xFFFF2E2E));
        // With only the first corner set, the selection-box colour has nothing to draw yet.
        assertEquals(List.of(), outlines(frame, 0xFFFFD12E));
        selection.setSecond(second);
        frame = host().renderFrame();
        assertEquals(List.of(cell(second, 0.004)), outlines(frame, 0xFF2E73FF));
        // The box spans the min and max of both corners plus one block, x 5308..5311, y 70..73, z
        // 5310..5312, then grown by 0.003, slightly less than the 0.004 on each corner.
        assertEquals(List.of("5307.997,69.997,5309.997..5311.003,73.003,5312.003"), outlines(frame, 0xFFFFD12E));
        List<String> texts = frame.graphics().texts();
        int header = texts.indexOf("Jalrilix");
        assertEquals(List.of("Jalrilix", "Select", "POSITION 1", "LMB", "POSITION 2", "RMB", "SWITCH MODE", "Shift + Scroll"),
                texts.subList(header, header + 8));

        // Build mode, or no wand: no selection drawn, no panel.
        ClientRun.buildMode();
        // Build mode hides the corner outline; back in select mode with hotbar slot 0 emptied,
        // neither outlines nor any panel text are drawn.
        assertEquals(List.of(), outlines(host().renderFrame(), 0xFFFF2E2E));
        ClientWandState.cycleMode();
        host().serverPlayer().getInventory().setItem(0, ItemStack.EMPTY);
        frame = host().renderFrame();
        assertEquals(List.of(), outlines(frame, 0xFFFF2E2E));
        assertEquals(List.of(), frame.graphics().texts());
    }

    @Test
    void theLoadedSchematicShowsGhostsWrongBlocksAndBlocksWhereAirIsNeeded() {
        // Layer 0: stone (missing), stone (planks there), air (stone there), planks (built); layer 1: four planks.
        ClientRun.save("pf_row", "sp.", PALETTE, "ss.p", "pppp");
        host().level().setBlockAndUpdate(ORIGIN.east(), Blocks.OAK_PLANKS.defaultBlockState());
        host().level().setBlockAndUpdate(ORIGIN.east(2), Blocks.STONE.defaultBlockState());
        host().level().setBlockAndUpdate(ORIGIN.east(3), Blocks.OAK_PLANKS.defaultBlockState());
        ClientRun.holdWand();
        ClientRun.load("pf_row", ORIGIN);
        ClientRun.buildMode();
        host().localPlayer().setPos(5302.5D, 80.0D, 5296.5D); // ghosts are drawn within 128 blocks

        ClientHooks.Frame frame = host().renderFrame();
        // Bounding box of the 4 x 2 x 1 schematic at ORIGIN, 5300..5304, 80..82, 5300..5301, grown
        // by 0.003.
        assertEquals(List.of("5299.997,79.997,5299.997..5304.003,82.003,5301.003"), outlines(frame, 0xFF2EE6FF));
        // Wrong blocks and cells that must be air each have their own colour and margin, 0.006 and
        // 0.008, so each can be asserted alone.
        assertEquals(List.of(cell(ORIGIN.east(), 0.006)), outlines(frame, 0xFFFF1A1A));
        assertEquals(List.of(cell(ORIGIN.east(2), 0.008)), outlines(frame, 0xFFFFD114));
        // Ghosts are drawn only for missing cells: ORIGIN in layer 0 and all four planks of layer
        // 1, not the air cell or the built planks.
        List<BlockPos> ghosts = List.of(ORIGIN, ORIGIN.above(), ORIGIN.above().east(), ORIGIN.above().east(2), ORIGIN.above().east(3));
        assertEquals(ghosts.stream().map(pos -> cell(pos, 0.002)).toList(), outlines(frame, 0xB32EE6FF));
        assertEquals(5, frame.nodes().geometry.size());
        // Each ghost is a full cube of 24 vertices at its cell, white with the alpha cut to 0.32.
        Vec3 camera = host().localPlayer().getEyePosition();
        SubmitNodeCollector.Geometry ghost = frame.nodes().geometry.get(0);
        assertEquals(24, ghost.vertices().size());
        for (SubmitNodeCollector.Vertex vertex : ghost.vertices()) {
            // 82 is the 0.32 alpha scaled to 255: 0.32 x 255 = 81.6, rounded to 82.
            assertEquals(List.of(255, 255, 255, 82), List.of(vertex.red(), vertex.green(), vertex.blue(), vertex.alpha()));
            Vec3 at = new Vec3(vertex.x(), vertex.y(), vertex.z()).add(camera).subtract(Vec3.atCenterOf(ORIGIN));
            // After removing the camera and the cell centre, every vertex lies 0.501 from the
            // centre on its largest axis: half a block plus 0.001, inside the ghost's 0.002
            // outline.
            assertEquals(0.501D, Math.max(Math.abs(at.x), Math.max(Math.abs(at.y), Math.abs(at.z))), 0.0005D);
        }
        List<String> texts = frame.graphics().texts();
        int header = texts.indexOf("Jalrilix");
        assertEquals(List.of("Jalrilix", "Build", "SCHEMATIC", "pf_row", "VIEW", "Whole  •  Unlocked", "MOVE", "Arrow keys",
                "HEIGHT", "Page Up / Page Down", "ROTATE", "[ / ]", "MIRROR", "X / Z", "STEP", "V  •  1 block", "PLACE", "RMB ghost"),
                texts.subList(header, header + 18));

        // Layer mode shows the first unfinished layer only.
        ClientSchematicPlacement.toggleLayerMode();
        frame = host().renderFrame();
        // Only layer 0 is shown, with its single missing stone as the one ghost; the wrong block
        // at east(1) is in that layer, so its outline stays.
        assertEquals(1, frame.nodes().geometry.size());
        assertEquals(List.of(cell(ORIGIN.east(), 0.006)), outlines(frame, 0xFFFF1A1A));
        assertTrue(frame.graphics().texts().containsAll(List.of("LAYER", "Layer 1/2  •  Un...")));

        ClientSchematicPlacement.unload();
        texts = host().renderFrame().graphics().texts();
        assertEquals(List.of("Jalrilix", "Build", "SCHEMATIC", "None loaded", "MENU", "G"), texts);
    }

    /** The HUD rows as "item xN", in drawing order. */
    private static List<String> hudRows() {
        List<String> rows = new ArrayList<>();
        String item = null;
        for (GuiGraphicsExtractor.Entry entry : host().renderFrame().graphics().entries) {
            // An icon is held until the next count text starting with "x" closes the row; clearing
            // item afterwards keeps a later count with no icon of its own from reusing it.
            if (entry instanceof GuiGraphicsExtractor.Item icon) {
                item = icon.stack().getItem().getDescriptionId();
            } else if (entry instanceof GuiGraphicsExtractor.Text text && text.text().startsWith("x") && item != null) {
                rows.add(item + " " + text.text());
                item = null;
            } else if (entry instanceof GuiGraphicsExtractor.Text text && text.text().startsWith("All required materials")) {
                rows.add("covered"); // "All required materials covered.", cut to the panel in the 6-pixel stand-in font
            }
        }
        return rows;
    }

    @Test
    void theMaterialHudListsWhatIsStillMissingMostFirstAndFollowsTheWorld() {
        // One row of six cells along +x, planks, three stone, stairs, planks, needs 2 planks, 3
        // stone and 1 stairs; the stone in slot 5 leaves 2 stone missing.
        ClientRun.save("pf_mat", "sp.t", PALETTE, "pssstp");
        ClientRun.holdWand();
        host().serverPlayer().getInventory().setItem(5, new ItemStack(Items.STONE, 1));
        ClientRun.load("pf_mat", ORIGIN);
        Minecraft.getInstance().gui.setScreen(new WandPlacementScreen());
        WandPlacementScreen screen = (WandPlacementScreen) Minecraft.getInstance().gui.screen();
        click(screen, "Materials");
        // Turns the HUD on from the Materials tab, then G closes the screen so the HUD is drawn
        // over the world.
        click(screen, "HUD: Off");
        ClientRun.press(GLFW.GLFW_KEY_G);
        assertEquals(List.of("block.minecraft.oak_planks x2", "block.minecraft.stone x2", "block.minecraft.oak_stairs x1"), hudRows());
        assertTrue(host().renderFrame().graphics().texts().contains("Materials: pf_mat"));

        // Built cells stop counting once the HUD recounts (every 40 ticks).
        host().level().setBlockAndUpdate(ORIGIN, Blocks.OAK_PLANKS.defaultBlockState());
        host().level().setBlockAndUpdate(ORIGIN.east(4), Blocks.OAK_STAIRS.defaultBlockState());
        // The rows keep their old counts until 40 client ticks pass, so the loop runs that many
        // before reading them again.
        for (int tick = 0; tick < 40; tick++) {
            host().clientTick();
        }
        // Planks at ORIGIN leave 1 plank missing and the stairs are done, while stone is still 2
        // short and now leads.
        assertEquals(List.of("block.minecraft.stone x2", "block.minecraft.oak_planks x1"), hudRows());
        host().level().setBlockAndUpdate(ORIGIN.east(1), Blocks.STONE.defaultBlockState());
        host().level().setBlockAndUpdate(ORIGIN.east(2), Blocks.STONE.defaultBlockState());
        // Two placed stone plus the held one cover the three stone cells, and the last planks cell
        // is built, so nothing is missing.
        host().level().setBlockAndUpdate(ORIGIN.east(5), Blocks.OAK_PLANKS.defaultBlockState());
        for (int tick = 0; tick < 40; tick++) {
            host().clientTick();
        }
        assertEquals(List.of("covered"), hudRows());
        Minecraft.getInstance().gui.hud.setHidden(true);
        assertEquals(List.of(), host().renderFrame().graphics().texts());
        Minecraft.getInstance().gui.hud.setHidden(false);
    }
}
