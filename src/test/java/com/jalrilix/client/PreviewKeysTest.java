/*
 * Drives the schematic preview with key presses and Shift plus the scroll wheel, then reads its
 * placement state back. transform prints the origin's offset from ORIGIN with the quarter turns
 * and mirror flags, so each check is one string compare. Before each test a two-layer schematic,
 * stone under planks, is saved and loaded at ORIGIN with the wand held in build mode; the reset
 * hook removes it and the two stone blocks the layer test places.
 */
package com.jalrilix.client;

import static com.jalrilix.client.ClientRun.host;
import static com.jalrilix.client.ClientRun.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrilix.TestGame;
import com.jalrilix.item.WandInteractionState;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class PreviewKeysTest {
    private static final BlockPos ORIGIN = new BlockPos(5200, 80, 5200);
    /**
     * V, the step key, is not in this list.
     */
    private static final int[] PREVIEW_KEYS = {GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_LEFT,
            GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_PAGE_UP, GLFW.GLFW_KEY_PAGE_DOWN, GLFW.GLFW_KEY_LEFT_BRACKET,
            GLFW.GLFW_KEY_RIGHT_BRACKET, GLFW.GLFW_KEY_X, GLFW.GLFW_KEY_Z};

    @BeforeEach
    void loadInBuildMode() {
        ClientRun.save("pk_two", "sp", List.<BlockState>of(Blocks.STONE.defaultBlockState(),
                Blocks.OAK_PLANKS.defaultBlockState()), "ss", "pp");
        ClientRun.holdWand();
        ClientRun.load("pk_two", ORIGIN);
        ClientRun.buildMode();
    }

    @AfterEach
    void reset() {
        ClientRun.reset();
        ClientRun.delete("pk_two");
        host().level().removeBlock(ORIGIN, false);
        host().level().removeBlock(ORIGIN.east(), false);
    }

    private static String transform() {
        // E.g. moved one west, up two and one north, unrotated and unmirrored: "-1, 2, -1 r0".
        return ClientSchematicPlacement.origin().subtract(ORIGIN).toShortString() + " r"
                + ClientSchematicPlacement.rotationQuarterTurns() + (ClientSchematicPlacement.mirrorX() ? " mx" : "")
                + (ClientSchematicPlacement.mirrorZ() ? " mz" : "");
    }

    @Test
    void keysMoveRelativeToFacingChangeHeightRotateMirrorAndStep() {
        host().localPlayer().setYRot(90.0F); // facing west: forward is -x, right is north (-z)
        press(GLFW.GLFW_KEY_UP);
        assertEquals("-1, 0, 0 r0", transform());
        // Right for a west-facing player is north, so z drops by 1; two Page Up presses raise y by
        // 2.
        press(GLFW.GLFW_KEY_RIGHT);
        press(GLFW.GLFW_KEY_PAGE_UP);
        press(GLFW.GLFW_KEY_PAGE_UP);
        assertEquals("-1, 2, -1 r0", transform());
        // Down, Left and Page Down each step back once along x, z and y, ending at 0, 1, 0.
        press(GLFW.GLFW_KEY_DOWN);
        press(GLFW.GLFW_KEY_LEFT);
        press(GLFW.GLFW_KEY_PAGE_DOWN);
        assertEquals("0, 1, 0 r0", transform());

        int before = ClientRun.chatSize();
        press(GLFW.GLFW_KEY_V);
        assertEquals(List.of("Move step: 5"), TestGame.newChat(before));
        host().localPlayer().setYRot(0.0F); // facing south: forward is +z
        // With the step now 5, one press moves five blocks along +z.
        press(GLFW.GLFW_KEY_UP);
        assertEquals("0, 1, 5 r0", transform());

        // Rotating left from 0 wraps to 3 quarter turns; two right turns then give 1.
        press(GLFW.GLFW_KEY_LEFT_BRACKET);
        assertEquals("0, 1, 5 r3", transform());
        press(GLFW.GLFW_KEY_RIGHT_BRACKET);
        press(GLFW.GLFW_KEY_RIGHT_BRACKET);
        press(GLFW.GLFW_KEY_X);
        assertEquals("0, 1, 5 r1 mx", transform());
        press(GLFW.GLFW_KEY_Z);
        // Z sets mirrorZ and the second X clears mirrorX, so each key toggles only its own axis.
        press(GLFW.GLFW_KEY_X);
        assertEquals("0, 1, 5 r1 mz", transform());

        // In select mode the keys leave the preview where it is.
        ClientWandState.cycleMode();
        press(GLFW.GLFW_KEY_UP);
        press(GLFW.GLFW_KEY_RIGHT_BRACKET);
        assertEquals("0, 1, 5 r1 mz", transform());
    }

    @Test
    void aLockedPreviewIgnoresEveryMoveRotateAndMirrorKey() {
        int before = ClientRun.chatSize();
        // The same call toggles the lock back off further down.
        ClientSchematicPlacement.toggleLocked();
        assertEquals(List.of("Jalrilix schematic locked."), TestGame.newChat(before));
        for (int key : PREVIEW_KEYS) {
            press(key);
        }
        // Every key in PREVIEW_KEYS was pressed, yet the transform is unchanged.
        assertEquals("0, 0, 0 r0", transform());
        ClientSchematicPlacement.toggleLocked();
        press(GLFW.GLFW_KEY_X);
        assertEquals("0, 0, 0 r0 mx", transform());
    }

    @Test
    void inLayerModeUpAndDownStepTheLayerAndAFinishedLayerAdvances() {
        ClientSchematicPlacement.toggleLayerMode();
        assertEquals(0, ClientSchematicPlacement.currentLayer());
        int before = ClientRun.chatSize();
        // In layer mode Page Up steps the layer rather than the height; after two presses the
        // index is 1, the last of the two layers, with one chat line.
        press(GLFW.GLFW_KEY_PAGE_UP);
        press(GLFW.GLFW_KEY_PAGE_UP);
        assertEquals(List.of("Layer 2 of 2"), TestGame.newChat(before));
        assertEquals(1, ClientSchematicPlacement.currentLayer());
        // The unchanged origin shows the height did not move.
        assertEquals(ORIGIN, ClientSchematicPlacement.origin());
        // The layer keys also work in select mode, and with the wand screen open.
        ClientWandState.cycleMode();
        press(GLFW.GLFW_KEY_PAGE_DOWN);
        assertEquals(0, ClientSchematicPlacement.currentLayer());
        Minecraft.getInstance().gui.setScreen(new WandPlacementScreen());
        host().pressKey(GLFW.GLFW_KEY_PAGE_UP);
        assertEquals(1, ClientSchematicPlacement.currentLayer());
        host().pressKey(GLFW.GLFW_KEY_PAGE_DOWN);
        Minecraft.getInstance().gui.setScreen(null);

        // The client tick moves on once the shown layer is built; an unfinished one stays.
        host().level().setBlockAndUpdate(ORIGIN, Blocks.STONE.defaultBlockState());
        // One stone leaves layer 0 unfinished, so the tick keeps it; the second stone completes
        // it, and the next tick moves to layer 1.
        host().clientTick();
        assertEquals(0, ClientSchematicPlacement.currentLayer());
        host().level().setBlockAndUpdate(ORIGIN.east(), Blocks.STONE.defaultBlockState());
        host().clientTick();
        assertEquals(1, ClientSchematicPlacement.currentLayer());
        // Leaving and re-entering layer mode starts at the first unfinished layer.
        ClientSchematicPlacement.toggleLayerMode();
        ClientSchematicPlacement.toggleLayerMode();
        // Re-entering starts at layer 1 because layer 0 is already built in the world.
        assertEquals(1, ClientSchematicPlacement.currentLayer());
    }

    @Test
    void shiftScrollWithTheWandSwitchesModeAndIsCancelled() {
        ClientWandState.cycleMode();
        // scroll returns whether the scroll was taken; false leaves it to the hotbar, and the mode
        // stays select.
        assertFalse(host().scroll(1.0D), "no shift: the hotbar scrolls");
        assertTrue(ClientWandState.isSelectMode());

        Minecraft.getInstance().getWindow().setKeyHeld(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        int before = ClientRun.chatSize();
        // With Shift held a -1 scroll enters build mode and +1 returns to select, each reported in
        // chat, and WandInteractionState's client flag follows the same mode.
        assertTrue(host().scroll(-1.0D));
        assertTrue(ClientWandState.isBuildMode());
        assertTrue(WandInteractionState.isClientBuildMode());
        assertTrue(host().scroll(1.0D));
        assertEquals(List.of("Wand mode: Build", "Wand mode: Select"), TestGame.newChat(before));
        assertFalse(WandInteractionState.isClientBuildMode());

        // Emptying slot 0 takes the wand away while Shift is still held.
        host().serverPlayer().getInventory().setItem(0, net.minecraft.world.item.ItemStack.EMPTY);
        assertFalse(host().scroll(1.0D), "without the wand Shift+scroll is left alone");
        assertTrue(ClientWandState.isSelectMode());
    }
}
