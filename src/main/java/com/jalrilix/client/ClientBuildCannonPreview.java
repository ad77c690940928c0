/*
 * Tracks which build cannon the client is previewing and caches the schematic named by that
 * cannon's blueprint. The cache holds the schematic split into air and non-air blocks, plus an
 * index of its block entities by relative position, all in static fields. setActive picks a cannon
 * by position, and every public accessor calls refresh first; refresh reloads from
 * SchematicStorage only when no schematic is cached or the cannon's schematic name has changed.
 * worldPos and transformedState combine a schematic block with the cannon's placement origin,
 * quarter-turn rotation and mirror flags through SchematicTransform.
 */
package com.jalrilix.client;

import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.item.BlueprintItem;
import com.jalrilix.schematic.SchematicBlock;
import com.jalrilix.schematic.SchematicBlockEntity;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.schematic.SchematicTransform;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientBuildCannonPreview {
    /**
     * Position of the previewed cannon, or null when none is selected; it is the only input
     * refresh and cannon() read to find the cannon.
     */
    private static BlockPos activeCannon;
    private static String cachedName = "";
    private static SchematicData cachedSchematic;
    private static List<SchematicBlock> nonAir = List.of();
    private static List<SchematicBlock> air = List.of();
    private static Map<BlockPos, SchematicBlockEntity> blockEntityData = Map.of();

    private ClientBuildCannonPreview() {
    }

    public static void setActive(BlockPos pos) {
        // immutable() gives a position that later changes to a mutable argument cannot move.
        activeCannon = pos == null ? null : pos.immutable();
        refresh();
    }

    public static void clear() {
        activeCannon = null;
        cachedName = "";
        cachedSchematic = null;
        nonAir = List.of();
        air = List.of();
        blockEntityData = Map.of();
    }

    /**
     * Returns the build cannon block entity at the active position. If that block is no longer a
     * build cannon, all preview state is cleared, including the position. With no level loaded it
     * returns null and keeps the state.
     */
    public static BuildCannonBlockEntity cannon() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || activeCannon == null) {
            return null;
        }
        BlockEntity blockEntity = minecraft.level.getBlockEntity(activeCannon);
        if (blockEntity instanceof BuildCannonBlockEntity cannon) {
            return cannon;
        }
        clear();
        return null;
    }

    public static SchematicData schematic() {
        refresh();
        return cachedSchematic;
    }

    public static List<SchematicBlock> nonAirBlocks() {
        refresh();
        return nonAir;
    }

    public static List<SchematicBlock> airBlocks() {
        refresh();
        return air;
    }

    public static SchematicBlockEntity blockEntityAt(BlockPos relativePos) {
        refresh();
        return blockEntityData.get(relativePos);
    }

    /**
     * Reads the index without calling refresh, so it returns whatever the last refresh left.
     */
    static SchematicBlockEntity blockEntityAtCached(BlockPos relativePos) {
        return blockEntityData.get(relativePos);
    }

    public static void refresh() {
        BuildCannonBlockEntity cannon = cannonNoRefresh();
        // No cannon, or no blueprint in the blueprint slot, empties every cache but keeps
        // activeCannon, so a blueprint inserted later is picked up on the next refresh.
        if (cannon == null || !BlueprintItem.isBlueprint(cannon.getItem(BuildCannonBlockEntity.BLUEPRINT_SLOT))) {
            cachedName = "";
            cachedSchematic = null;
            nonAir = List.of();
            air = List.of();
            blockEntityData = Map.of();
            return;
        }

        String name = cannon.schematicName();
        // A cached schematic under the same name is reused, so repeated accessor calls don't
        // reload from storage.
        if (cachedSchematic != null && name.equals(cachedName)) {
            return;
        }

        try {
            SchematicData data = SchematicStorage.load(name, BuiltInRegistries.BLOCK);
            List<SchematicBlock> blocks = new ArrayList<>();
            List<SchematicBlock> airBlocks = new ArrayList<>();
            for (SchematicBlock block : data.blocks()) {
                int paletteIndex = block.paletteIndex();
                // An out-of-range palette index throws and lands in the catch below, so a
                // malformed schematic yields an empty preview instead of failing later in
                // transformedState.
                if (paletteIndex < 0 || paletteIndex >= data.palette().size()) {
                    throw new IllegalArgumentException("Invalid schematic palette index: " + paletteIndex);
                }
                if (data.palette().get(paletteIndex).isAir()) {
                    airBlocks.add(block);
                } else {
                    blocks.add(block);
                }
            }
            Map<BlockPos, SchematicBlockEntity> beIndex = new HashMap<>();
            for (SchematicBlockEntity blockEntity : data.blockEntities()) {
                // With two block entities at the same relative position, the later one in the list
                // replaces the earlier.
                beIndex.put(blockEntity.relativePos(), blockEntity);
            }
            cachedName = name;
            cachedSchematic = data;
            nonAir = List.copyOf(blocks);
            air = List.copyOf(airBlocks);
            blockEntityData = Map.copyOf(beIndex);
        } catch (IOException | RuntimeException exception) {
            // The name is cached, but cachedSchematic stays null, so the early return above
            // doesn't fire and every later refresh tries the load again.
            cachedName = name;
            cachedSchematic = null;
            nonAir = List.of();
            air = List.of();
            blockEntityData = Map.of();
        }
    }

    /**
     * Same lookup as cannon() but without clear(), so refresh can blank the caches while the
     * selected position survives.
     */
    private static BuildCannonBlockEntity cannonNoRefresh() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || activeCannon == null) {
            return null;
        }
        BlockEntity blockEntity = minecraft.level.getBlockEntity(activeCannon);
        return blockEntity instanceof BuildCannonBlockEntity cannon ? cannon : null;
    }

    /**
     * Maps a schematic block to a world position: the relative position is rotated and mirrored
     * per the cannon's settings, then offset from its placement origin. Returns BlockPos.ZERO when
     * there is no cannon or schematic.
     */
    public static BlockPos worldPos(SchematicBlock block) {
        BuildCannonBlockEntity cannon = cannon();
        SchematicData data = schematic();
        if (cannon == null || data == null) {
            return BlockPos.ZERO;
        }
        return cannon.placementOrigin().offset(SchematicTransform.transformRelative(
            data,
            block.relativePos(),
            cannon.rotationQuarterTurns(),
            cannon.mirrorX(),
            cannon.mirrorZ()
        ));
    }

    /**
     * Looks up the block's palette state and applies the cannon's rotation and mirrors; refresh
     * has range-checked the indices of blocks from the cached schematic. Returns default air when
     * nothing is loaded.
     */
    public static BlockState transformedState(SchematicBlock block) {
        BuildCannonBlockEntity cannon = cannon();
        SchematicData data = schematic();
        if (cannon == null || data == null) {
            return Blocks.AIR.defaultBlockState();
        }
        return SchematicTransform.transformState(
            data.palette().get(block.paletteIndex()),
            cannon.rotationQuarterTurns(),
            cannon.mirrorX(),
            cannon.mirrorZ()
        );
    }
}
