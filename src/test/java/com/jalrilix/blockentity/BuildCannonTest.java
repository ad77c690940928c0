/*
 * End-to-end tests for the build cannon on the booted game. Each test puts its cannon in its own x
 * column between 3000 and 3510. It feeds the cannon a Blueprint saved to local storage and
 * material from chests beside it, then ticks the server and checks blocks, entities, chest
 * contents, status and chat. Helpers turn a sparse cell map into SchematicData with the rest of
 * its box filled with air, save it with a matching Blueprint, and tick until a condition holds.
 * cleanUp clears every block and entity in x 2990 to 3519 and deletes the saved files, so tests do
 * not see each other's leftovers.
 */
package com.jalrilix.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.jalrilix.TestGame;
import com.jalrilix.block.BuildCannonBlock;
import com.jalrilix.block.ModBlocks;
import com.jalrilix.entity.BuildProjectileEntity;
import com.jalrilix.item.BlueprintItem;
import com.jalrilix.item.ModItems;
import com.jalrilix.menu.BuildCannonMenu;
import com.jalrilix.network.SchematicUploadChunkPayload;
import com.jalrilix.schematic.SchematicBlock;
import com.jalrilix.schematic.SchematicBlockEntity;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicMetadata;
import com.jalrilix.schematic.SchematicScanner;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.selection.Selection;
import com.jalrilix.server.ServerSchematicSessionCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChatLog;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.neoforged.fml.loading.FMLLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BuildCannonTest {
    /**
     * Block states shared as schematic cells and as blocks set in the world.
     */
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState PLANKS = Blocks.OAK_PLANKS.defaultBlockState();

    /**
     * The host boots once per JVM, so every test instance works on the same level and the same
     * players.
     */
    private final FMLLoader.Host host = TestGame.host();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.serverPlayer();
    /**
     * Names saved through blueprint(), deleted again in cleanUp.
     */
    private final List<String> schematics = new ArrayList<>();

    @AfterEach
    void cleanUp() throws IOException {
        // Menus on both sides are closed, so the next test's rightClickBlock opens a fresh one.
        player.closeContainer();
        host.localPlayer().closeContainer();
        player.getInventory().clearContent();
        // Yaw and position are reset because the placement test turns the player and moves it.
        player.setYRot(0.0F);
        player.setPos(0.5D, 64.0D, 0.5D);
        // The keys are copied first because removeBlock changes the map being walked.
        for (BlockPos pos : List.copyOf(level.contents().blocks.keySet())) {
            if (pos.getX() >= 2990 && pos.getX() < 3520) {
                // A container is emptied before its removal, so the removal has nothing to drop
                // into the next test's area.
                if (level.getBlockEntity(pos) instanceof Container container) {
                    container.clearContent();
                }
                level.removeBlock(pos, false);
            }
        }
        // Projectiles, dropped items and restored stands or frames in the test range are discarded
        // too.
        level.getAllEntities().stream().filter(e -> e.getX() >= 2990 && e.getX() < 3520).forEach(Entity::discard);
        host.server().tickServer();
        for (String name : schematics) {
            // Deletes every file this test saved, so later tests and storage listings do not see
            // it.
            SchematicStorage.delete(name);
        }
    }

    /**
     * Arguments alternate position and state. Insertion order is kept, and schematic() uses it for
     * the block order and the palette order.
     */
    private static Map<BlockPos, BlockState> cells(Object... posThenState) {
        Map<BlockPos, BlockState> cells = new LinkedHashMap<>();
        for (int i = 0; i < posThenState.length; i += 2) {
            cells.put((BlockPos) posThenState[i], (BlockState) posThenState[i + 1]);
        }
        return cells;
    }

    /**
     * The box is the smallest that holds the highest given coordinate on each axis, at least 1 by
     * 1 by 1. Palette indices follow first appearance, and air is added last if needed.
     */
    private static SchematicData schematic(String name, Map<BlockPos, BlockState> cells, List<SchematicBlockEntity> blockEntities) {
        List<BlockState> palette = new ArrayList<>();
        List<SchematicBlock> blocks = new ArrayList<>();
        int sx = 1, sy = 1, sz = 1;
        for (Map.Entry<BlockPos, BlockState> cell : cells.entrySet()) {
            if (!palette.contains(cell.getValue())) {
                palette.add(cell.getValue());
            }
            blocks.add(new SchematicBlock(cell.getKey(), palette.indexOf(cell.getValue())));
            // The size is the largest coordinate plus one, so cells must sit at non-negative
            // positions.
            sx = Math.max(sx, cell.getKey().getX() + 1);
            sy = Math.max(sy, cell.getKey().getY() + 1);
            sz = Math.max(sz, cell.getKey().getZ() + 1);
        }
        // Every box cell not given becomes air, so the schematic covers the whole box. For
        // example, cells at (0,0,0) and (0,1,0) make a 1x2x1 box with nothing to add.
        for (int i = 0; i < sx * sy * sz; i++) {
            // Turns an index into a position, x fastest, then y, then z: with sx 3 and sy 1, i = 4
            // gives (1, 0, 1).
            BlockPos rel = new BlockPos(i % sx, i / sx % sy, i / sx / sy);
            if (!cells.containsKey(rel)) {
                // Air enters the palette only when some cell needs it.
                if (!palette.contains(AIR)) {
                    palette.add(AIR);
                }
                blocks.add(new SchematicBlock(rel, palette.indexOf(AIR)));
            }
        }
        return new SchematicData(new SchematicMetadata(name, "Ava", "26.1", 1, 0L), sx, sy, sz, palette, blocks, blockEntities, List.of());
    }

    /** Saves the schematic locally and returns a Blueprint for it carrying the file's hash. */
    private ItemStack blueprint(SchematicData data) throws IOException {
        String name = data.metadata().name();
        SchematicStorage.save(data);
        // The name is recorded before returning, so cleanUp deletes the file even if the test
        // fails later.
        schematics.add(name);
        // The hash is taken from the compressed bytes as saved, so the Blueprint matches the file
        // a later upload reads.
        return BlueprintItem.create(name, data, SchematicStorage.sha256(SchematicStorage.readCompressedBytes(name)));
    }

    /** A cannon facing south: its build origin is one block up and two blocks south. */
    private BuildCannonBlockEntity cannon(BlockPos pos) {
        // Flag 3 updates the neighbours and sends the change to clients. The cannon faces south,
        // so its default origin lies south of it.
        level.setBlock(pos, ModBlocks.BUILD_CANNON.get().defaultBlockState().setValue(BuildCannonBlock.FACING, Direction.SOUTH), 3);
        return (BuildCannonBlockEntity) level.getBlockEntity(pos);
    }

    private Container chest(BlockPos pos, ItemStack... stacks) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        Container chest = (Container) level.getBlockEntity(pos);
        // Stacks fill the slots from 0 in argument order.
        for (int slot = 0; slot < stacks.length; slot++) {
            chest.setItem(slot, stacks[slot]);
        }
        return chest;
    }

    private static String describe(ItemStack stack) {
        // Gives "count namespace:id", the form every contents assertion compares against.
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    private static List<String> contents(Container container) {
        List<String> stacks = new ArrayList<>();
        // Empty slots are skipped, so the list holds only the real stacks, in slot order.
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            if (!container.getItem(slot).isEmpty()) {
                stacks.add(describe(container.getItem(slot)));
            }
        }
        return stacks;
    }

    private List<String> itemEntitiesAt(double x, double y) {
        // Exact coordinates find items dropped at a block centre, such as x 3000.5, y 64.5.
        return level.getAllEntities().stream().filter(e -> e instanceof ItemEntity && !e.isRemoved() && e.getX() == x && e.getY() == y)
                .map(e -> describe(((ItemEntity) e).getItem())).toList();
    }

    /**
     * Returns the 1-based tick on which the condition first held, which the timing tests assert
     * on. Ticking stops at maxTicks.
     */
    private int ticksUntil(BooleanSupplier condition, int maxTicks) {
        for (int tick = 1; tick <= maxTicks; tick++) {
            host.server().tickServer();
            if (condition.getAsBoolean()) {
                return tick;
            }
        }
        // fail always throws; returning it only lets this method end with an int.
        return fail("condition not met in " + maxTicks + " ticks");
    }

    private List<BuildProjectileEntity> projectiles(BlockPos cannon) {
        // Only projectiles within 8 blocks in x count. The test columns are at least 15 apart, and
        // cleanUp removes leftover shots anyway.
        return level.getAllEntities().stream().filter(e -> e instanceof BuildProjectileEntity && !e.isRemoved()
                && Math.abs(e.getX() - cannon.getX()) < 8).map(e -> (BuildProjectileEntity) e).toList();
    }

    private void runUntilComplete(BuildCannonBlockEntity cannon) {
        cannon.toggleRunning();
        // Up to 400 ticks for the build to finish; a finished cannon must also have switched
        // itself off.
        ticksUntil(() -> cannon.status() == BuildCannonBlockEntity.STATUS_COMPLETE, 400);
        assertFalse(cannon.isRunning());
    }

    /**
     * Placement, the menu on both sides, the distance check, and the items dropping when the block
     * is removed.
     */
    @Test
    void placedCannonFacesThePlayerOpensItsMenuAndDropsItsContentsWhenRemoved() {
        BlockPos base = new BlockPos(3000, 63, 0);
        BlockPos pos = base.above();
        level.setBlock(base, STONE, 3);
        // The player stands east of the spot with yaw 90, which looks west, so the cannon is
        // placed facing west.
        player.setPos(3002.5D, 64.0D, 0.5D);
        player.setYRot(90.0F);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(ModItems.BUILD_CANNON.get()));
        host.rightClickBlock(base, Direction.UP);
        BlockState state = level.getBlockState(pos);
        assertEquals(Direction.WEST, state.getValue(BuildCannonBlock.FACING));
        assertEquals(2, state.getValue(BuildCannonBlock.PITCH));
        BuildCannonBlockEntity cannon = assertInstanceOf(BuildCannonBlockEntity.class, level.getBlockEntity(pos));
        // Facing west, the origin is one block up and two west of the cannon: x 3000 - 2 = 2998, y
        // 64 + 1 = 65.
        assertEquals(new BlockPos(2998, 65, 0), cannon.placementOrigin());

        // Using the block opens the menu on both sides. The client menu reaches the same block
        // entity through the written position, and both use one containerId.
        host.rightClickBlock(pos, Direction.UP);
        BuildCannonMenu server = assertInstanceOf(BuildCannonMenu.class, player.containerMenu);
        BuildCannonMenu client = assertInstanceOf(BuildCannonMenu.class, host.localPlayer().containerMenu);
        assertSame(cannon, server.cannon());
        assertSame(cannon, client.cannon());
        assertEquals(server.containerId, client.containerId);
        // Walked 30 blocks away, the player's open menu closes at the next tick.
        player.setPos(3032.5D, 64.0D, 0.5D);
        host.server().tickServer();
        assertSame(player.inventoryMenu, player.containerMenu);
        assertSame(host.localPlayer().inventoryMenu, host.localPlayer().containerMenu);

        cannon.setItem(0, BlueprintItem.create("dropped", schematic("dropped", cells(BlockPos.ZERO, STONE), List.of())));
        cannon.setItem(1, new ItemStack(ModItems.SPEED_UPGRADE.get(), 2));
        // Removal drops the Blueprint and both upgrades as item entities at the block centre, x
        // 3000.5, y 64.5.
        level.removeBlock(pos, false);
        assertEquals(List.of("1 jalrilix:blueprint", "2 jalrilix:speed_upgrade"), itemEntitiesAt(3000.5D, 64.5D));
    }

    /**
     * Which items each machine slot takes, shift-click filling, and the slots locking while the
     * cannon runs.
     */
    @Test
    void machineSlotsTakeOnlyTheirItemsShiftClickFillsThemAndTheyLockWhileRunning() {
        BlockPos pos = new BlockPos(3035, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        host.rightClickBlock(pos, Direction.UP);
        BuildCannonMenu menu = (BuildCannonMenu) player.containerMenu;
        ItemStack blueprint = BlueprintItem.create("slots", schematic("slots", cells(BlockPos.ZERO, STONE), List.of()));
        List<ItemStack> candidates = List.of(blueprint, new ItemStack(ModItems.BLUEPRINT.get()), new ItemStack(ModItems.SPEED_UPGRADE.get()),
                new ItemStack(ModItems.CONSTRUCTION_UPGRADE.get()), new ItemStack(ModItems.DEMOLITION_UPGRADE.get()), new ItemStack(Items.STONE));
        // Slot 0 takes only a Blueprint made from schematic data, not a blank Blueprint item;
        // slots 1 to 3 take speed, construction and demolition upgrades in turn; plain stone fits
        // no slot.
        for (int slot = 0; slot < 4; slot++) {
            int machineSlot = slot;
            assertEquals(List.of(slot == 0, false, slot == 1, slot == 2, slot == 3, false),
                    candidates.stream().map(stack -> menu.getSlot(machineSlot).mayPlace(stack)).toList());
        }

        // Menu slots 4 to 7 are player slots 9 to 12 and menu slot 31 is hotbar slot 0; the
        // shift-clicks below move each of these stacks in turn.
        player.getInventory().setItem(9, blueprint);
        player.getInventory().setItem(10, new ItemStack(ModItems.SPEED_UPGRADE.get(), 6));
        player.getInventory().setItem(0, new ItemStack(ModItems.CONSTRUCTION_UPGRADE.get(), 2));
        player.getInventory().setItem(11, new ItemStack(ModItems.DEMOLITION_UPGRADE.get()));
        player.getInventory().setItem(12, new ItemStack(Items.STONE, 5));
        for (int menuSlot : new int[]{4, 5, 31, 6, 7}) {
            menu.clicked(menuSlot, 0, ContainerInput.QUICK_MOVE, player);
        }
        // Four of the six speed upgrades go in, so slot 1 holds at most four. The stone stays
        // behind because no slot takes it.
        assertEquals(List.of("1 jalrilix:blueprint", "4 jalrilix:speed_upgrade", "2 jalrilix:construction_upgrade",
                "1 jalrilix:demolition_upgrade"), contents(cannon));
        assertEquals(List.of("2 jalrilix:speed_upgrade", "5 minecraft:stone"), contents(player.getInventory()));

        // While the cannon runs, shift-clicking the Blueprint out and picking up slot 3 do
        // nothing, slot 1 refuses more upgrades, and all four stacks stay.
        assertTrue(menu.clickMenuButton(player, BuildCannonMenu.BTN_TOGGLE_RUNNING));
        assertTrue(cannon.isRunning());
        menu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
        menu.clicked(3, 0, ContainerInput.PICKUP, player);
        assertTrue(menu.getCarried().isEmpty());
        assertFalse(menu.getSlot(1).mayPlace(new ItemStack(ModItems.SPEED_UPGRADE.get())));
        assertEquals(4, contents(cannon).size());

        menu.clickMenuButton(player, BuildCannonMenu.BTN_TOGGLE_RUNNING);
        // After stopping, the same shift-click works, and the Blueprint ends up in player slot 8.
        menu.clicked(0, 0, ContainerInput.QUICK_MOVE, player);
        assertTrue(player.getInventory().getItem(8).is(ModItems.BLUEPRINT.get()));
        assertTrue(cannon.getItem(0).isEmpty());
    }

    /**
     * Menu buttons that move, turn and mirror the origin, change the step and reset, and how they
     * behave while the cannon runs.
     */
    @Test
    void buttonsMoveRotateMirrorToggleTheStepAndResetTheOriginButNotWhileRunning() throws IOException {
        BlockPos pos = new BlockPos(3070, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        host.rightClickBlock(pos, Direction.UP);
        BuildCannonMenu menu = (BuildCannonMenu) player.containerMenu;
        // Without a Blueprint the cannon refuses to start and says why.
        menu.clickMenuButton(player, BuildCannonMenu.BTN_TOGGLE_RUNNING);
        assertFalse(cannon.isRunning());
        assertEquals(BuildCannonBlockEntity.STATUS_INVALID_BLUEPRINT, cannon.status());
        assertEquals("Insert a Blueprint", cannon.statusDetail());

        // Twelve presses move the origin from its default (3070, 65, 2) by (-4, -4, +4) in total.
        // They also turn it three quarter turns, set both mirrors and switch the move step to 5.
        for (int button : new int[]{1, 4, 5, 11, 2, 3, 6, 8, 7, 7, 9, 10}) {
            assertTrue(menu.clickMenuButton(player, button));
        }
        assertEquals(new BlockPos(3066, 61, 6), cannon.placementOrigin());
        assertEquals(3, cannon.rotationQuarterTurns());
        assertTrue(cannon.mirrorX() && cannon.mirrorZ());
        assertEquals(5, cannon.moveStep());
        // Reset puts the origin back at one block up and two south, but rotation, mirrors and step
        // are kept.
        assertTrue(menu.clickMenuButton(player, BuildCannonMenu.BTN_RESET_ORIGIN));
        assertEquals(new BlockPos(3070, 65, 2), cannon.placementOrigin());
        // An id beyond the known buttons is refused.
        assertFalse(menu.clickMenuButton(player, 13));

        cannon.setItem(0, blueprint(schematic("buttons", cells(BlockPos.ZERO, PLANKS), List.of())));
        // With a Blueprint the cannon starts, and the four presses that follow change nothing
        // while it runs.
        menu.clickMenuButton(player, BuildCannonMenu.BTN_TOGGLE_RUNNING);
        for (int button : new int[]{1, 8, 9, 11}) {
            menu.clickMenuButton(player, button);
        }
        assertEquals(new BlockPos(3070, 65, 2), cannon.placementOrigin());
        assertEquals(3, cannon.rotationQuarterTurns());
        assertTrue(cannon.mirrorX());
        assertEquals(5, cannon.moveStep());
        // A second toggle pauses the cannon, and its detail then reads Paused.
        menu.clickMenuButton(player, BuildCannonMenu.BTN_TOGGLE_RUNNING);
        assertFalse(cannon.isRunning());
        assertEquals("Paused", cannon.statusDetail());
    }

    /**
     * Uploading a local schematic for the cannon's session: only an upload whose Blueprint still
     * matches is cached, and the build then runs from that cache.
     */
    @Test
    void sessionSyncKeepsAMatchingUploadForTheBuildAndRefusesAWrongHashOrAnotherBlueprint() throws IOException {
        BlockPos pos = new BlockPos(3105, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        chest(pos.east(), new ItemStack(Items.OAK_PLANKS));
        SchematicData data = schematic("cannon_sync", cells(BlockPos.ZERO, PLANKS), List.of());
        ItemStack matching = blueprint(data);
        host.rightClickBlock(pos, Direction.UP);
        int containerId = player.containerMenu.containerId;

        // First upload: the chat shows it refused because the file does not match the Blueprint in
        // the slot.
        cannon.setItem(0, BlueprintItem.create("cannon_sync", data, "0".repeat(64)));
        int before = ChatLog.lines().size();
        SchematicTableTest.upload("cannon_sync", SchematicUploadChunkPayload.PURPOSE_CANNON_SESSION, containerId);
        // Second upload: the slot now holds a Blueprint under another name, the refusal says the
        // Blueprint changed during synchronization, and nothing is cached.
        cannon.setItem(0, BlueprintItem.create("other_sync", data, ""));
        SchematicTableTest.upload("cannon_sync", SchematicUploadChunkPayload.PURPOSE_CANNON_SESSION, containerId);
        assertNull(ServerSchematicSessionCache.get(cannon, "cannon_sync"));
        // Third upload, with the Blueprint made from the saved file, is accepted and cached for
        // this cannon under the schematic name.
        cannon.setItem(0, matching);
        SchematicTableTest.upload("cannon_sync", SchematicUploadChunkPayload.PURPOSE_CANNON_SESSION, containerId);
        assertEquals(List.of("Jalrilix: Could not use local schematic: Your local schematic does not match this Blueprint",
                "Jalrilix: Could not use local schematic: The Build Cannon Blueprint changed during synchronization",
                "Jalrilix: Build Cannon schematic synchronized for this session."), TestGame.newChat(before));
        assertEquals(data.blocks(), ServerSchematicSessionCache.get(cannon, "cannon_sync").blocks());

        // Even with the local file deleted, the build completes from the cached session data.
        SchematicStorage.delete("cannon_sync");
        runUntilComplete(cannon);
        // The target is the default origin, one block up and two south of (3105, 64, 0).
        assertEquals(PLANKS, level.getBlockState(new BlockPos(3105, 65, 2)));
    }

    /**
     * Timing of a single shot: when it is fired, what it takes from the chest, and when it lands.
     */
    @Test
    void cannonTakesMaterialFromAChestBesideItAimsAndItsShotPlacesTheBlockAfterSixTicks() throws IOException {
        BlockPos pos = new BlockPos(3140, 64, 0);
        BlockPos target = new BlockPos(3140, 65, 2);
        BuildCannonBlockEntity cannon = cannon(pos);
        Container chest = chest(pos.east(), new ItemStack(Items.OAK_PLANKS, 2));
        cannon.setItem(0, blueprint(schematic("cannon_build", cells(BlockPos.ZERO, PLANKS), List.of())));
        cannon.toggleRunning();

        // With no upgrades the first shot appears on tick 20, and by then one of the two planks
        // has left the chest.
        assertEquals(20, ticksUntil(() -> !projectiles(pos).isEmpty(), 40));
        assertEquals(List.of("1 minecraft:oak_planks"), contents(chest));
        // For this shot the block state's pitch is 1, one 22.5 degree step below level.
        assertEquals(1, level.getBlockState(pos).getValue(BuildCannonBlock.PITCH));
        // The recoil was recorded on this same tick, so at age 0 the amount is exactly 1.
        assertEquals(1.0F, BuildCannonBlock.recoilAmount(pos, level.getGameTime(), 0.0F));
        assertEquals(PLANKS, projectiles(pos).get(0).getCarriedBlock());
        // The target stays air while the shot is in flight.
        assertEquals(AIR, level.getBlockState(target));
        assertEquals(BuildCannonBlockEntity.STATUS_BUILDING, cannon.status());

        // The shot already took its first step on the firing tick: it lands on its sixth.
        assertEquals(5, ticksUntil(() -> level.getBlockState(target) == PLANKS, 20));
        // Landing removes the projectile. With the only block placed, the cannon reports complete
        // and has stopped.
        assertTrue(projectiles(pos).isEmpty());
        assertEquals(BuildCannonBlockEntity.STATUS_COMPLETE, cannon.status());
        assertFalse(cannon.isRunning());
    }

    /**
     * Two-part blocks are placed whole and cost one item each.
     */
    @Test
    void bedsAndDoorsGoInAsOneUnitForOneItemEach() throws IOException {
        BlockPos pos = new BlockPos(3175, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        // This chest is on the west side; the cannon also draws from there.
        Container chest = chest(pos.west(), new ItemStack(Items.OAK_DOOR), new ItemStack(Items.RED_BED));
        BlockState door = Blocks.OAK_DOOR.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST);
        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH);
        // The door's upper half and the bed's head are separate cells, but they must not cost a
        // second item.
        Map<BlockPos, BlockState> cells = cells(BlockPos.ZERO, door, new BlockPos(0, 1, 0),
                door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), new BlockPos(1, 0, 0), bed,
                new BlockPos(1, 0, 1), bed.setValue(BlockStateProperties.BED_PART, BedPart.HEAD));
        cannon.setItem(0, blueprint(schematic("cannon_units", cells, List.of())));
        runUntilComplete(cannon);
        BlockPos origin = cannon.placementOrigin();
        cells.forEach((rel, state) -> assertEquals(state, level.getBlockState(origin.offset(rel))));
        // One door and one bed were used, so the chest ends empty.
        assertEquals(List.of(), contents(chest));
    }

    /**
     * Stairs end in their exact saved state, and a wrong stair is corrected without material.
     */
    @Test
    void stairsEndInTheirExactStateAndAWrongStairIsCorrectedWithoutMaterial() throws IOException {
        BlockPos pos = new BlockPos(3210, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        Container chest = chest(pos.east(), new ItemStack(Items.OAK_STAIRS));
        // Both cells carry the same full state, facing, half and shape, and the world must end in
        // exactly that state.
        BlockState stairs = Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.EAST)
                .setValue(StairBlock.HALF, Half.TOP).setValue(StairBlock.SHAPE, StairsShape.INNER_LEFT);
        cannon.setItem(0, blueprint(schematic("cannon_stairs", cells(BlockPos.ZERO, stairs, new BlockPos(1, 0, 0), stairs), List.of())));
        BlockPos origin = cannon.placementOrigin();
        // A default oak stair already at the origin is the wrong state. The chest's single stair
        // goes to the second cell, and the chest ends empty, so the fix at the origin costs
        // nothing.
        level.setBlock(origin, Blocks.OAK_STAIRS.defaultBlockState(), 3);
        runUntilComplete(cannon);
        assertEquals(stairs, level.getBlockState(origin));
        assertEquals(stairs, level.getBlockState(origin.east()));
        assertEquals(List.of(), contents(chest));
    }

    /**
     * A cannon inside a Blueprint turns with the Blueprint's rotation.
     */
    @Test
    void aCannonInABlueprintTurnedAQuarterClockwiseIsBuiltFacingTheTurnedWay() throws IOException {
        BlockPos pos = new BlockPos(3230, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        chest(pos.east(), new ItemStack(ModItems.BUILD_CANNON.get()));
        BlockState east = ModBlocks.BUILD_CANNON.get().defaultBlockState().setValue(BuildCannonBlock.FACING, Direction.EAST);
        cannon.setItem(0, blueprint(schematic("cannon_turned", cells(BlockPos.ZERO, east), List.of())));
        // One quarter turn clockwise turns the saved east-facing cannon to face south.
        cannon.rotateClockwise();
        runUntilComplete(cannon);
        assertEquals(east.setValue(BuildCannonBlock.FACING, Direction.SOUTH), level.getBlockState(cannon.placementOrigin()));
        // Also checks the block's own mirror: front-back mirroring turns east into west.
        assertEquals(east.setValue(BuildCannonBlock.FACING, Direction.WEST), east.mirror(Mirror.FRONT_BACK));
    }

    /**
     * Block entity data saved in the schematic is applied to the block placed from it.
     */
    @Test
    void blockEntityDataFromTheSchematicIsAppliedToThePlacedBlock() throws IOException {
        BlockPos pos = new BlockPos(3245, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        chest(pos.east(), new ItemStack(Items.SHULKER_BOX));
        // The block entity sits at ZERO, the cell it belongs to, and is saved without metadata as
        // the schematic stores it.
        ShulkerBoxBlockEntity saved = new ShulkerBoxBlockEntity(BlockPos.ZERO, Blocks.SHULKER_BOX.defaultBlockState());
        saved.setItem(4, new ItemStack(Items.STONE, 3));
        cannon.setItem(0, blueprint(schematic("cannon_shulker", cells(BlockPos.ZERO, Blocks.SHULKER_BOX.defaultBlockState()),
                List.of(new SchematicBlockEntity(BlockPos.ZERO, saved.saveWithoutMetadata(level.registryAccess()))))));
        runUntilComplete(cannon);
        BlockEntity placed = level.getBlockEntity(cannon.placementOrigin());
        // The placed box holds the three stone in slot 4 from the saved data, though the chest
        // supplied only the box.
        assertEquals(List.of("3 minecraft:stone"), contents((Container) placed));
        assertTrue(((Container) placed).getItem(4).is(Items.STONE));
    }

    /**
     * Armour stands and item frames are restored, with their items taken from storage.
     */
    @Test
    void armorStandsAndItemFramesAreRestoredWithTheirItemsTakenFromStorage() throws IOException {
        // The source area at z 20 is scanned with its entities, which are then discarded, so only
        // the restored copies remain.
        BlockPos source = new BlockPos(3280, 64, 20);
        level.setBlock(source, STONE, 3);
        ItemFrame frame = new ItemFrame(EntityType.ITEM_FRAME, level);
        frame.hangAt(source, Direction.EAST);
        frame.setItem(new ItemStack(Items.OAK_PLANKS));
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        stand.setPos(3281.5D, 64.0D, 20.5D);
        stand.handItems().set(0, new ItemStack(Items.REDSTONE));
        level.addFreshEntity(frame);
        level.addFreshEntity(stand);
        Selection selection = new Selection();
        selection.setFirst(source);
        selection.setSecond(source.east());
        SchematicData data = SchematicScanner.scan(level, selection, "cannon_entities", "Ava");
        frame.discard();
        stand.discard();

        BlockPos pos = new BlockPos(3280, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        // The chest holds the stone, the stand, the frame and the planks, but no redstone for the
        // stand's hand.
        Container chest = chest(pos.east(), new ItemStack(Items.STONE), new ItemStack(Items.ARMOR_STAND),
                new ItemStack(Items.ITEM_FRAME), new ItemStack(Items.OAK_PLANKS));
        cannon.setItem(0, blueprint(data));
        cannon.toggleRunning();
        // Without redstone the cannon halts naming the Armor Stand. By then it has used the stone
        // for the block, and the other three items are still in the chest.
        ticksUntil(() -> cannon.status() == BuildCannonBlockEntity.STATUS_MISSING_MATERIAL, 200);
        assertEquals("Armor Stand", cannon.statusDetail());
        assertEquals(List.of("1 minecraft:armor_stand", "1 minecraft:item_frame", "1 minecraft:oak_planks"), contents(chest));

        // Redstone in slot 5 lets the build go on, and all five items get used.
        chest.setItem(5, new ItemStack(Items.REDSTONE));
        ticksUntil(() -> cannon.status() == BuildCannonBlockEntity.STATUS_COMPLETE, 200);
        assertEquals(List.of(), contents(chest));
        BlockPos origin = cannon.placementOrigin();
        ArmorStand built = (ArmorStand) level.getAllEntities().stream().filter(e -> e instanceof ArmorStand && !e.isRemoved()).findFirst().orElseThrow();
        // The stand keeps its scanned offset: it stood at 3281.5 from a source at 3280, so it
        // lands at origin x + 1.5, at origin y and z + 0.5.
        assertEquals(List.of(origin.getX() + 1.5D, (double) origin.getY(), origin.getZ() + 0.5D), List.of(built.getX(), built.getY(), built.getZ()));
        assertTrue(built.handItems().get(0).is(Items.REDSTONE));
        ItemFrame hung = (ItemFrame) level.getAllEntities().stream().filter(e -> e instanceof ItemFrame && !e.isRemoved()).findFirst().orElseThrow();
        // The frame hangs at the origin block, still facing east, holding its planks.
        assertEquals(origin, hung.getPos());
        assertEquals(Direction.EAST, hung.getDirection());
        assertTrue(hung.getItem().is(Items.OAK_PLANKS));
    }

    /**
     * Speed upgrades shorten the wait before a shot, and construction upgrades fire several blocks
     * at once.
     */
    @Test
    void speedAndConstructionUpgradesShortenTheIntervalAndFireSeveralBlocksPerCycle() throws IOException {
        BlockPos pos = new BlockPos(3315, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        chest(pos.east(), new ItemStack(Items.OAK_PLANKS, 3));
        cannon.setItem(0, blueprint(schematic("cannon_upgrades", cells(BlockPos.ZERO, PLANKS, new BlockPos(1, 0, 0), PLANKS,
                new BlockPos(2, 0, 0), PLANKS), List.of())));
        cannon.setItem(1, new ItemStack(ModItems.SPEED_UPGRADE.get(), 4));
        cannon.setItem(2, new ItemStack(ModItems.CONSTRUCTION_UPGRADE.get(), 2));
        cannon.toggleRunning();
        // Four speed upgrades bring the first shot from tick 20 down to tick 8. Two construction
        // upgrades make that one cycle fire all three blocks.
        assertEquals(8, ticksUntil(() -> !projectiles(pos).isEmpty(), 40));
        assertEquals(3, projectiles(pos).size());
    }

    /**
     * Demolition clears blocks in the way but leaves the cannon, its chest and a water source that
     * matches air.
     */
    @Test
    void demolitionClearsObstructionsButSparesTheCannonAndItsStorageThenBuilds() throws IOException {
        BlockPos pos = new BlockPos(3350, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        Container chest = chest(pos.east(), new ItemStack(Items.OAK_PLANKS));
        Map<BlockPos, BlockState> cells = new LinkedHashMap<>();
        for (int x = 0; x < 3; x++) {
            for (int z = 0; z < 3; z++) {
                // A 3x1x3 box of air, with planks only at (0, 0, 2).
                cells.put(new BlockPos(x, 0, z), x == 0 && z == 2 ? PLANKS : AIR);
            }
        }
        cannon.setItem(0, blueprint(schematic("cannon_demolition", cells, List.of())));
        cannon.setItem(3, new ItemStack(ModItems.DEMOLITION_UPGRADE.get()));
        // Moving the default origin (one up, two south) by (0, -1, -2) puts it on the cannon
        // itself. The box then covers the cannon at (0, 0, 0) and its chest at (1, 0, 0).
        cannon.move(0, -1, -2);
        // Stone in air cell (2, 0, 0) and in the planks cell (0, 0, 2) must both go.
        level.setBlock(pos.east(2), STONE, 3);
        level.setBlock(pos.south(2), STONE, 3);
        // A still water source in an air cell is what demolition leaves behind anyway: it stays.
        level.setBlock(pos.offset(2, 0, 2), Blocks.WATER.defaultBlockState(), 3);
        runUntilComplete(cannon);
        assertSame(Blocks.WATER, level.getBlockState(pos.offset(2, 0, 2)).getBlock());
        assertSame(ModBlocks.BUILD_CANNON.get(), level.getBlockState(pos).getBlock());
        assertSame(Blocks.CHEST, level.getBlockState(pos.east()).getBlock());
        assertEquals(AIR, level.getBlockState(pos.east(2)));
        // The stone in the planks cell is demolished and replaced with the chest's only plank.
        assertEquals(PLANKS, level.getBlockState(pos.south(2)));
        assertEquals(List.of(), contents(chest));
    }

    /**
     * A save and load into a new block entity keeps every setting and slot.
     */
    @Test
    void savedStateSurvivesASaveAndLoadIntoANewBlockEntity() throws IOException {
        BlockPos pos = new BlockPos(3385, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        cannon.setItem(0, blueprint(schematic("cannon_saved", cells(BlockPos.ZERO, PLANKS), List.of())));
        cannon.setItem(1, new ItemStack(ModItems.SPEED_UPGRADE.get(), 2));
        // The default origin (3385, 65, 2) moved by (3, 1, -4) gives (3388, 66, -2).
        cannon.move(3, 1, -4);
        cannon.rotateClockwise();
        cannon.toggleMirrorX();
        cannon.toggleMoveStep();
        // Running is switched on without ticking, so the saved tag records it running.
        cannon.toggleRunning();
        var tag = cannon.saveWithoutMetadata(level.registryAccess());

        BuildCannonBlockEntity loaded = new BuildCannonBlockEntity(pos, level.getBlockState(pos));
        loaded.loadFromTag(tag, level.registryAccess());
        // Saving the loaded copy gives the same tag, so every saved field survives the round trip.
        assertEquals(tag, loaded.saveWithoutMetadata(level.registryAccess()));
        assertEquals(new BlockPos(3388, 66, -2), loaded.placementOrigin());
        assertEquals(List.of(1, 5), List.of(loaded.rotationQuarterTurns(), loaded.moveStep()));
        assertTrue(loaded.mirrorX() && loaded.isRunning());
        assertEquals(List.of("1 jalrilix:blueprint", "2 jalrilix:speed_upgrade"), contents(loaded));
    }

    /**
     * The status names missing material, or the position of an obstruction.
     */
    @Test
    void missingMaterialNamesTheBlockAndAnObstructionReportsItsPosition() throws IOException {
        BlockPos pos = new BlockPos(3420, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        // Neither chest is used as storage: one sits on top of the cannon, the other two blocks
        // east. The cannon reports planks missing, and both keep their plank.
        Container above = chest(pos.above(), new ItemStack(Items.OAK_PLANKS));
        Container far = chest(pos.east(2), new ItemStack(Items.OAK_PLANKS));
        cannon.setItem(0, blueprint(schematic("cannon_statuses", cells(BlockPos.ZERO, PLANKS), List.of())));
        cannon.toggleRunning();
        ticksUntil(() -> cannon.status() == BuildCannonBlockEntity.STATUS_MISSING_MATERIAL, 40);
        assertEquals("Oak Planks", cannon.statusDetail());
        assertEquals(List.of("1 minecraft:oak_planks"), contents(above));
        assertEquals(List.of("1 minecraft:oak_planks"), contents(far));

        // A chest to the west is usable, but stone now fills the origin. The cannon reports the
        // cell blocked, takes no plank and fires nothing.
        Container beside = chest(pos.west(), new ItemStack(Items.OAK_PLANKS));
        level.setBlock(cannon.placementOrigin(), STONE, 3);
        ticksUntil(() -> cannon.status() == BuildCannonBlockEntity.STATUS_BLOCKED, 40);
        // The detail is the blocked cell's coordinates, one up and two south of the cannon.
        assertEquals("3420, 65, 2", cannon.statusDetail());
        assertEquals(List.of("1 minecraft:oak_planks"), contents(beside));
        assertTrue(projectiles(pos).isEmpty());
    }

    /**
     * A door whose lower half is already placed is finished without material.
     */
    @Test
    void aDoorWithItsLowerHalfInPlaceIsCompletedWithoutMaterial() throws IOException {
        BlockPos pos = new BlockPos(3455, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        BlockState door = Blocks.OAK_DOOR.defaultBlockState();
        BlockState upper = door.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER);
        cannon.setItem(0, blueprint(schematic("cannon_half", cells(BlockPos.ZERO, door, new BlockPos(0, 1, 0), upper), List.of())));
        // With the lower half in place and no chest anywhere, the build still completes, so the
        // upper half costs nothing.
        level.setBlock(cannon.placementOrigin(), door, 3);
        runUntilComplete(cannon);
        assertEquals(upper, level.getBlockState(cannon.placementOrigin().above()));
    }

    /**
     * Demolition stops at a block it cannot break.
     */
    @Test
    void demolitionStopsAtAnUnbreakableBlock() throws IOException {
        BlockPos pos = new BlockPos(3480, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        cannon.setItem(0, blueprint(schematic("cannon_bedrock", cells(BlockPos.ZERO, AIR, new BlockPos(1, 0, 0), AIR), List.of())));
        cannon.setItem(3, new ItemStack(ModItems.DEMOLITION_UPGRADE.get()));
        BlockPos origin = cannon.placementOrigin();
        // Bedrock fills cell 0 and stone cell 1. The cannon reports cell 0 blocked and never goes
        // on to clear the stone.
        level.setBlock(origin, Blocks.BEDROCK.defaultBlockState(), 3);
        level.setBlock(origin.east(), STONE, 3);
        cannon.toggleRunning();
        ticksUntil(() -> cannon.status() == BuildCannonBlockEntity.STATUS_BLOCKED, 40);
        // One more tick shows the blocked state holds.
        host.server().tickServer();
        assertEquals("3480, 65, 2", cannon.statusDetail());
        assertEquals(BuildCannonBlockEntity.STATUS_BLOCKED, cannon.status());
        assertEquals(STONE, level.getBlockState(origin.east()));
    }

    /**
     * Shots already fired finish without the cannon, and a shot whose target is taken returns its
     * block as an item.
     */
    @Test
    void aShotLandsOnItsOwnWhenTheCannonIsGoneAndReturnsItsBlockWhenTheTargetIsTaken() throws IOException {
        BlockPos pos = new BlockPos(3510, 64, 0);
        BuildCannonBlockEntity cannon = cannon(pos);
        chest(pos.east(), new ItemStack(Items.OAK_PLANKS, 2));
        cannon.setItem(0, blueprint(schematic("cannon_gone", cells(BlockPos.ZERO, PLANKS, new BlockPos(1, 0, 0), PLANKS), List.of())));
        // One construction upgrade fires both cells in the same cycle, so two shots are in the air
        // together.
        cannon.setItem(2, new ItemStack(ModItems.CONSTRUCTION_UPGRADE.get()));
        BlockPos origin = cannon.placementOrigin();
        cannon.toggleRunning();
        ticksUntil(() -> projectiles(pos).size() == 2, 40);
        // The cannon is emptied before removal, so the only dropped items can come from the shots.
        cannon.clearContent();
        level.removeBlock(pos, false);
        // Stone now fills the second shot's target.
        level.setBlock(origin.east(), STONE, 3);
        ticksUntil(() -> projectiles(pos).isEmpty(), 10);
        // The first shot still places its planks with the cannon gone. The second finds stone in
        // its cell, leaves it, and its plank turns up as one item entity at x 3510.5, y 65.5.
        assertEquals(PLANKS, level.getBlockState(origin));
        assertEquals(STONE, level.getBlockState(origin.east()));
        assertEquals(List.of("1 minecraft:oak_planks"), itemEntitiesAt(3510.5D, 65.5D));
    }
}
