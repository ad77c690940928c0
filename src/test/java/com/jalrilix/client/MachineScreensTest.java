/*
 * Drives the two machine screens and the cannon's renderers through the running client. The cannon
 * test opens the Build Cannon screen on a block entity holding a Blueprint, checks the upload
 * chat, moves, rotates and mirrors the placement with buttons, starts and pauses it, and reads the
 * materials list and the ghost preview from rendered frames. The table test selects a listed
 * schematic and turns it into a Blueprint item. The renderer test maps submitted block poses back
 * to world coordinates to check the barrel's aim, its recoil and the block a projectile carries.
 */
package com.jalrilix.client;

import static com.jalrilix.client.ClientRun.click;
import static com.jalrilix.client.ClientRun.frameTexts;
import static com.jalrilix.client.ClientRun.host;
import static com.jalrilix.client.ClientRun.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrilix.TestGame;
import com.jalrilix.block.BuildCannonBlock;
import com.jalrilix.block.ModBlocks;
import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.entity.BuildProjectileEntity;
import com.jalrilix.item.BlueprintItem;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.server.ServerSchematicSessionCache;

import java.io.IOException;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.ClientHooks;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MachineScreensTest {
    private static final BlockPos CANNON = new BlockPos(5500, 64, 5500);
    private static final BlockPos TABLE = new BlockPos(5504, 64, 5500);
    /**
     * Reassigned by each setup and read by blueprint().
     */
    private static SchematicData house;

    @BeforeEach
    void standNearby() {
        // One layer of one row: stone, stone, oak planks, so three cells, two of them stone.
        house = ClientRun.save("mt_house", "sp", List.<BlockState>of(Blocks.STONE.defaultBlockState(),
                Blocks.OAK_PLANKS.defaultBlockState()), "ssp");
        // Midway in x between the cannon (5500) and the table (5504), three blocks south of both,
        // so either can be opened from here.
        host().localPlayer().setPos(5502.5D, 64.0D, 5503.5D);
        host().serverPlayer().setPos(5502.5D, 64.0D, 5503.5D);
    }

    @AfterEach
    void reset() {
        ClientRun.reset();
        ClientRun.delete("mt_house");
        // Only when the cannon test left a block entity: its cached session is dropped and its
        // items cleared before the block is removed.
        if (host().level().getBlockEntity(CANNON) instanceof BuildCannonBlockEntity cannon) {
            ServerSchematicSessionCache.remove(cannon);
            cannon.clearContent();
        }
        host().level().removeBlock(CANNON, false);
        host().level().removeBlock(TABLE, false);
    }

    private static BuildCannonBlockEntity placeCannon(Direction facing) {
        host().level().setBlockAndUpdate(CANNON, ModBlocks.BUILD_CANNON.get().defaultBlockState().setValue(BuildCannonBlock.FACING, facing));
        return (BuildCannonBlockEntity) host().level().getBlockEntity(CANNON);
    }

    private static ItemStack blueprint() throws IOException {
        // The Blueprint carries the SHA-256 of the stored compressed bytes of mt_house.
        return BlueprintItem.create("mt_house", house, SchematicStorage.sha256(SchematicStorage.readCompressedBytes("mt_house")));
    }

    @Test
    void theCannonScreenDrivesTheServerMenuUploadsTheSchematicAndShowsItsState() throws IOException {
        BuildCannonBlockEntity cannon = placeCannon(Direction.NORTH);
        cannon.setItem(BuildCannonBlockEntity.BLUEPRINT_SLOT, blueprint());
        // Right-clicking the cannon opens its menu on the server and the matching screen on the
        // client.
        host().rightClickBlock(CANNON, Direction.UP);
        BuildCannonScreen screen = assertInstanceOf(BuildCannonScreen.class, Minecraft.getInstance().gui.screen());
        // The same container id means the screen drives the server's open menu.
        assertEquals(host().serverPlayer().containerMenu.containerId, screen.getMenu().containerId);

        // The first screen tick uploads the local file the Blueprint names; once only.
        int before = ClientRun.chatSize();
        host().clientTick();
        host().clientTick();
        assertEquals(List.of("Jalrilix: Build Cannon schematic synchronized for this session."), TestGame.newChat(before));

        // Facing north, the origin sits one above the cannon and two north of it, (5500, 65,
        // 5498), which is the Target text below.
        BlockPos origin = CANNON.above().north(2);
        assertEquals(origin, cannon.placementOrigin());
        List<String> texts = frameTexts();
        // Progress 0 / 3 matches the three cells of mt_house.
        assertTrue(texts.containsAll(List.of("Build Cannon", "Target", "5500, 65, 5498", "Rot 0\u00b0  M --  x1", "Progress 0 / 3",
                "Status  Idle", "Start", "Step x1")), texts.toString());
        // Step goes from x1 to x5 once a client tick has run, so each move after it is five
        // blocks.
        click(screen, "Step x1");
        host().clientTick();
        // E and Y+ move the origin five east and five up, R+ turns it 90 degrees and MX sets the X
        // mirror shown as M X-; the tick applies them.
        click(screen, "E");
        click(screen, "Y+");
        click(screen, "R+");
        click(screen, "MX");
        host().clientTick();
        assertEquals(origin.offset(5, 5, 0), cannon.placementOrigin());
        texts = frameTexts();
        assertTrue(texts.containsAll(List.of("Step x5", "Rot 90\u00b0  M X-  x5")), texts.toString());
        click(screen, "Reset");
        // R- and MX undo the turn and the mirror, so the materials check below sees the unturned
        // layout.
        click(screen, "R-");
        click(screen, "MX");
        assertEquals(origin, cannon.placementOrigin());

        // Each Start or Pause click needs a client tick before the block entity changes.
        click(screen, "Start");
        host().clientTick();
        assertTrue(cannon.isRunning());
        assertTrue(frameTexts().containsAll(List.of("Pause", "Status  Working")));
        click(screen, "Pause");
        host().clientTick();
        assertFalse(cannon.isRunning());

        // The materials view lists what the world still lacks, most first.
        click(screen, "Materials");
        texts = frameTexts();
        int remaining = texts.indexOf("Remaining");
        // Most missing first: stone, then oak planks.
        assertEquals(List.of("Remaining", "Stone", "x2", "Oak Planks", "x1"), texts.subList(remaining, remaining + 5));
        // Cell x 2 is the planks cell, so filling it drops planks from the list while stone stays
        // at x2.
        host().level().setBlockAndUpdate(origin.east(2), Blocks.OAK_PLANKS.defaultBlockState());
        texts = frameTexts();
        assertEquals(List.of("Remaining", "Stone", "x2"), texts.subList(remaining, remaining + 3));
        assertFalse(texts.contains("x1"));

        // The preview stays while the screen has been opened: ghosts for the two unbuilt cells.
        ClientHooks.Frame frame = host().renderFrame();
        assertEquals(1, frame.nodes().outlines.stream().filter(outline -> outline.color() == 0xFF73FF73).count());
        // Two geometry nodes: one ghost for each unbuilt stone cell.
        assertEquals(2, frame.nodes().geometry.size());
        assertEquals(77, frame.nodes().geometry.get(0).vertices().get(0).alpha());
        // Removed here because reset clears only the cannon and table positions.
        host().level().removeBlock(origin.east(2), false);
    }

    @Test
    void theTableScreenListsLocalSchematicsAndTurnsOneIntoABlueprint() throws IOException {
        host().level().setBlockAndUpdate(TABLE, ModBlocks.SCHEMATIC_TABLE.get().defaultBlockState());
        host().rightClickBlock(TABLE, Direction.UP);
        Screen screen = assertInstanceOf(SchematicTableScreen.class, Minecraft.getInstance().gui.screen());
        List<String> texts = frameTexts();
        assertTrue(texts.containsAll(List.of("Schematic Table", "Local Schematics (" + SchematicStorage.listNames().size() + ")",
                "Select a schematic.", "mt_house")), texts.toString());
        assertFalse(widget(screen, "Create Blueprint").active);

        GuiGraphicsExtractor.Text row = host().renderFrame().graphics().entries.stream()
                .filter(entry -> entry instanceof GuiGraphicsExtractor.Text text && text.text().equals("mt_house"))
                .map(GuiGraphicsExtractor.Text.class::cast).findFirst().orElseThrow();
        // One pixel inside the drawn name's top-left corner selects that row, and the screen
        // reports the click as handled.
        assertTrue(screen.mouseClicked(new MouseButtonEvent(row.x() + 1, row.y() + 1, 0), false));
        int before = ClientRun.chatSize();
        click(screen, "Create Blueprint");
        // Idle ticking lets the upload and the server's reply finish before the chat is read.
        host().tickUntilIdle();
        // The loopback delivers the last chunk, and so the server's reply, before the client's own note.
        assertEquals(List.of("Jalrilix: Blueprint created for mt_house.", "Jalrilix: Creating Blueprint from local schematic..."),
                TestGame.newChat(before));
        assertTrue(frameTexts().contains("Sending mt_house..."));
        ItemStack made = host().serverPlayer().getInventory().getItem(0);
        assertTrue(BlueprintItem.isBlueprint(made));
        // 3 is the number of cells in mt_house.
        assertEquals(List.of("mt_house", 3L), List.of(BlueprintItem.getSchematicName(made), BlueprintItem.getBlockCount(made)));
    }

    /** Where the submitted block's pose puts a model point, in world coordinates. */
    private static Vec3 at(SubmitNodeCollector.SubmittedBlock block, float x, float y, float z) {
        // The pose is relative to the camera, so the eye position is added back to get world
        // coordinates.
        Vector3f point = block.pose().transformPosition(x, y, z, new Vector3f());
        Vec3 camera = host().localPlayer().getEyePosition();
        return new Vec3(point.x + camera.x, point.y + camera.y, point.z + camera.z);
    }

    private static SubmitNodeCollector.SubmittedBlock barrel(ClientHooks.Frame frame) {
        // Model point (0.5, 0.5, 1.0) is the barrel's pivot; the first block whose pivot lies
        // within 3 blocks of the cannon centre is taken as the barrel.
        return frame.nodes().blocks.stream().filter(block -> at(block, 0.5F, 0.5F, 1.0F).distanceTo(Vec3.atCenterOf(CANNON)) < 3.0D)
                .findFirst().orElseThrow();
    }

    @Test
    void renderersDrawTheAimedBarrelWithItsRecoilAndTheCarriedBlock() {
        BuildCannonBlockEntity cannon = placeCannon(Direction.EAST);
        SubmitNodeCollector.SubmittedBlock rest = barrel(host().renderFrame());
        // The barrel pivots where the block entity aims from, 2.0625 above the block's centre, and points along its aim (east here).
        Vec3 pivot = at(rest, 0.5F, 0.5F, 1.0F);
        Vec3 muzzle = at(rest, 0.5F, 0.5F, 0.0F);
        // Both sides are rounded to three places so float noise does not break the string
        // comparison.
        assertEquals(round(Vec3.atCenterOf(CANNON).add(0.0D, 2.0625D, 0.0D)).toString(), round(pivot).toString());
        double yaw = Math.toRadians(cannon.aimYawDegrees());
        // The expected muzzle offset is 1.25 blocks along the yaw, with x = sin and z = -cos; at
        // yaw 90 that is x 1.25 and z 0.
        assertEquals(round(new Vec3(Math.sin(yaw) * 1.25D, 0.0D, -Math.cos(yaw) * 1.25D)).toString(), round(muzzle.subtract(pivot)).toString());
        assertEquals(1.0D, Math.signum(muzzle.x - pivot.x));

        BuildCannonBlock.triggerRecoil(host().level(), CANNON, host().level().getBlockState(CANNON));
        Vec3 recoiled = at(barrel(host().renderFrame()), 0.5F, 0.5F, 1.0F);
        // Recoil pulls the pivot back by a fifth of the pivot-to-muzzle vector: 0.2 × 1.25 = 0.25
        // blocks against the aim.
        assertEquals(round(pivot.subtract(muzzle.subtract(pivot).scale(0.2D))).toString(), round(recoiled).toString());
        // After six server ticks the barrel is back at rest.
        for (int tick = 0; tick < 6; tick++) {
            host().server().tickServer();
        }
        assertEquals(round(pivot).toString(), round(at(barrel(host().renderFrame()), 0.5F, 0.5F, 1.0F)).toString());

        // Created at (5501, 66, 5502) so its drawn position can be checked against that start.
        BuildProjectileEntity projectile = BuildProjectileEntity.create(host().level(), CANNON, new Vec3(5501.0D, 66.0D, 5502.0D),
                CANNON.east(4), Blocks.OAK_PLANKS.defaultBlockState(), 0);
        host().level().addFreshEntity(projectile);
        try {
            SubmitNodeCollector.SubmittedBlock carried = host().renderFrame().nodes().blocks.stream()
                    .filter(block -> block.state().is(Blocks.OAK_PLANKS)).findFirst().orElseThrow();
            // The model's bottom centre (0.5, 0, 0.5) lands on the entity position.
            assertEquals("(5501.0, 66.0, 5502.0)", round(at(carried, 0.5F, 0.0F, 0.5F)).toString());
            // The top corner sits 0.275 out and 0.55 up, as a 0.55 scale about the bottom centre
            // gives: (1.0 - 0.5) × 0.55 = 0.275.
            assertEquals("(5501.275, 66.55, 5502.275)", round(at(carried, 1.0F, 1.0F, 1.0F)).toString());
        } finally {
            // Discarded even on failure so the projectile does not outlive this test.
            projectile.discard();
        }
    }

    private static Vec3 round(Vec3 v) {
        // Rounds each axis half up to three decimals; 66.54999999 becomes 66.55.
        return new Vec3(Math.round(v.x * 1000.0D) / 1000.0D, Math.round(v.y * 1000.0D) / 1000.0D, Math.round(v.z * 1000.0D) / 1000.0D);
    }
}
