/*
 * Helpers shared by the client tests, all static and all going through the game host from
 * TestGame. save builds a SchematicData from character grids and writes it with SchematicStorage;
 * load aims at the block below an origin and runs the client load command. widget and click find a
 * screen's visible widget by label and click its centre through the screen. reset undoes the
 * screen, wand, key, inventory, selection and position state that these helpers and the tests
 * change, flipping each switch only when it is away from its default.
 */
package com.jalrilix.client;

import com.jalrilix.TestGame;
import com.jalrilix.item.ModItems;
import com.jalrilix.item.WandInteractionState;
import com.jalrilix.schematic.SchematicBlock;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicMetadata;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.selection.SelectionManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChatLog;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/** What the client tests share: schematic files, the wand, widgets clicked like a player, and a reset. */
final class ClientRun {
    /**
     * Only static helpers; no instances.
     */
    private ClientRun() {
    }

    static FMLLoader.Host host() {
        return TestGame.host();
    }

    /**
     * Saves a schematic whose cells are given layer by layer as rows of characters ('.' air, ' '
     * no entry), each character indexing the palette in the order given by {@code key}.
     */
    static SchematicData save(String name, String key, List<BlockState> palette, String... layers) {
        // Called for its side effect alone; the returned host is dropped.
        host();
        List<SchematicBlock> blocks = new ArrayList<>();
        int sizeX = 0;
        int sizeZ = 0;
        // Each layer string is one y level and is split on '/' into z rows; each character of a
        // row is one x cell.
        for (int y = 0; y < layers.length; y++) {
            String[] rows = layers[y].split("/");
            // The sizes are the largest extents seen, so ragged rows still fit: layers "ab/c" give
            // sizeX 2 and sizeZ 2.
            sizeZ = Math.max(sizeZ, rows.length);
            for (int z = 0; z < rows.length; z++) {
                sizeX = Math.max(sizeX, rows[z].length());
                for (int x = 0; x < rows[z].length(); x++) {
                    // A character's palette index is its position in key, and one missing from key
                    // (indexOf gives -1) adds no block; with key "stp." the row "s.t" yields
                    // indices 0, 3 and 1.
                    int index = key.indexOf(rows[z].charAt(x));
                    if (index >= 0) {
                        blocks.add(new SchematicBlock(new BlockPos(x, y, z), index));
                    }
                }
            }
        }
        // The height is the layer count, even when the top layers hold no blocks.
        SchematicData data = new SchematicData(new SchematicMetadata(name, "Dev", "26.1", 3, 0L),
                sizeX, layers.length, sizeZ, palette, blocks);
        try {
            // The checked IOException is rethrown unchecked so setup methods that call this need
            // no throws clause.
            SchematicStorage.save(data);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return data;
    }

    static void delete(String... names) {
        // Names are deleted in order; the first failure stops the loop and leaves the later names
        // in storage.
        for (String name : names) {
            try {
                SchematicStorage.delete(name);
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

    /** Aims at the block under the wanted origin and types the client load command. */
    static void load(String name, BlockPos origin) {
        // The command runs while the top face of the block below is aimed, which is what puts the
        // schematic at origin.
        host().aim(origin.below(), Direction.UP);
        host().runCommand("jalrilix load " + name);
        // Clears the aim once the command has run so it does not carry into later clicks.
        Minecraft.getInstance().hitResult = null;
    }

    static void holdWand() {
        // Selects slot 0 and then fills it, replacing whatever slot 0 held.
        host().serverPlayer().getInventory().setSelectedSlot(0);
        host().serverPlayer().getInventory().setItem(0, new ItemStack(ModItems.SCHEMATIC_WAND.get()));
    }

    static void buildMode() {
        // A call while already in build mode changes nothing.
        if (!ClientWandState.isBuildMode()) {
            ClientWandState.cycleMode();
        }
    }

    /** Presses a key and runs the client tick that handles it. */
    static void press(int key) {
        host().pressKey(key);
        host().clientTick();
    }

    static int chatSize() {
        // A mark for TestGame.newChat: lines added after this count are the ones a step caused.
        return ChatLog.lines().size();
    }

    /** The one visible widget with this label (the n-th when several are). */
    static AbstractWidget widget(Screen screen, String label, int n) {
        // Matches exact label text among visible children, in the screen's child order; n counts
        // from 0.
        List<AbstractWidget> found = screen.children().stream()
                .filter(widget -> widget.visible && widget.getMessage().getString().equals(label)).toList();
        // Fewer than n + 1 matches fails the test with every visible label listed; n 1 with a
        // single match throws.
        if (found.size() <= n) {
            throw new AssertionError("No visible widget '" + label + "' #" + n + " in " + screen.children().stream()
                    .filter(widget -> widget.visible).map(widget -> widget.getMessage().getString()).toList());
        }
        return found.get(n);
    }

    static AbstractWidget widget(Screen screen, String label) {
        return widget(screen, label, 0);
    }

    /** A left click in the middle of the widget, routed by the screen. */
    static boolean click(Screen screen, AbstractWidget widget) {
        // Button 0 is the left button; the point is the widget's centre, and the screen's own hit
        // testing decides which widget gets it.
        return screen.mouseClicked(new MouseButtonEvent(widget.getX() + widget.getWidth() / 2.0D,
                widget.getY() + widget.getHeight() / 2.0D, 0), false);
    }

    static boolean click(Screen screen, String label) {
        return click(screen, widget(screen, label));
    }

    static List<String> frameTexts() {
        // Renders a new frame, so the texts reflect the state at the moment of this call.
        return host().renderFrame().graphics().texts();
    }

    /** Puts the client back as the boot left it, so other classes see no trace of these tests. */
    static void reset() {
        Minecraft minecraft = Minecraft.getInstance();
        // The open screen's onClose runs first, then the screen is cleared outright.
        if (minecraft.gui.screen() != null) {
            minecraft.gui.screen().onClose();
        }
        minecraft.gui.setScreen(null);
        host().localPlayer().closeContainer();
        minecraft.hitResult = null;
        if (ClientSchematicPlacement.hasLoadedSchematic()) {
            ClientSchematicPlacement.unload();
        }
        ClientMaterialHud.hide();
        ClientBuildCannonPreview.clear();
        // Each switch below is flipped only when it differs from its default state.
        if (ClientWandState.isBuildMode()) {
            ClientWandState.cycleMode();
        }
        if (ClientWandState.isAutoPlaceEnabled()) {
            ClientWandState.toggleAutoPlace();
        }
        if (ClientWandState.movementStep() != 1) {
            ClientWandState.toggleMovementStep();
        }
        WandInteractionState.setClientBuildMode(false);
        // Both shift keys are released so no test starts with a shift held.
        for (int key : new int[] {GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT}) {
            minecraft.getWindow().setKeyHeld(key, false);
        }
        for (KeyMapping mapping : RegisterKeyMappingsEvent.MAPPINGS) {
            // consumeClick is called until it returns false, draining every queued press.
            while (mapping.consumeClick()) {
                // Drained: no press outlives its test.
            }
        }
        // An empty inventory with slot 0 selected is what holdWand and the tests build on.
        host().serverPlayer().getInventory().clearContent();
        host().serverPlayer().getInventory().setSelectedSlot(0);
        SelectionManager.clear(host().serverPlayer().getUUID());
        // Only the local player's rotation is reset; the server player gets its position alone.
        host().localPlayer().setPos(0.5D, 64.0D, 0.5D);
        host().localPlayer().setYRot(0.0F);
        host().localPlayer().setXRot(0.0F);
        host().serverPlayer().setPos(0.5D, 64.0D, 0.5D);
    }
}
