package com.jalrilix.client;

import com.jalrilix.schematic.SchematicBlock;
import com.jalrilix.schematic.SchematicBlockEntity;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicStateMatcher;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.schematic.SchematicTransform;
import com.jalrilix.util.PlayerMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Contains the complete client-side preview state: which schematic is loaded, where it will be placed, how it is
 * rotated/mirrored, whether it is locked, and which layer is shown.
 */
public final class ClientSchematicPlacement {
    private static SchematicData schematic;
    private static String loadedName;
    private static BlockPos origin;
    private static List<SchematicBlock> nonAirBlocks = List.of();
    private static List<List<SchematicBlock>> nonAirBlocksByLayer = List.of();
    private static List<SchematicBlock> airBlocks = List.of();
    private static List<List<SchematicBlock>> airBlocksByLayer = List.of();
    private static Map<BlockPos, SchematicBlockEntity> blockEntityData = Map.of();
    /** Dense original-relative-position index -> palette index. Value -1 means no entry. */
    private static int[] paletteIndexByRelative = new int[0];
    private static int rotationQuarterTurns;
    private static boolean mirrorX;
    private static boolean mirrorZ;
    private static boolean locked;
    private static boolean layerMode;
    private static int currentLayer;

    private ClientSchematicPlacement() {
    }

    public static boolean load(String name) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null) {
            return false;
        }
        try {
            SchematicData loadedSchematic = SchematicStorage.load(name, BuiltInRegistries.BLOCK);
            BlockPos initialOrigin = chooseInitialOrigin(client);

            // Nothing is assigned until the load and origin choice have succeeded, so a failed
            // load leaves the previous preview in place.
            schematic = loadedSchematic;
            loadedName = name;
            origin = initialOrigin;
            // A newly loaded schematic always starts unrotated, unmirrored, unlocked and outside
            // layer mode.
            rotationQuarterTurns = 0;
            mirrorX = false;
            mirrorZ = false;
            locked = false;
            layerMode = false;
            currentLayer = 0;

            // Dense lookup from original relative position to palette index, used by requiredStateAtWorldPos.
            int denseVolume = Math.toIntExact(loadedSchematic.volume());
            int[] denseLookup = new int[denseVolume];
            // -1 marks positions with no block entry, so requiredStateAtWorldPos returns null for
            // them rather than palette entry zero.
            Arrays.fill(denseLookup, -1);

            List<SchematicBlock> loadedNonAir = new ArrayList<>();
            List<SchematicBlock> loadedAir = new ArrayList<>();
            List<List<SchematicBlock>> loadedNonAirLayers = new ArrayList<>(loadedSchematic.sizeY());
            List<List<SchematicBlock>> loadedAirLayers = new ArrayList<>(loadedSchematic.sizeY());
            for (int layer = 0; layer < loadedSchematic.sizeY(); layer++) {
                loadedNonAirLayers.add(new ArrayList<>());
                loadedAirLayers.add(new ArrayList<>());
            }

            for (SchematicBlock entry : loadedSchematic.blocks()) {
                BlockPos relative = entry.relativePos();
                int lookupIndex = linearIndex(loadedSchematic, relative);
                // Entries outside the declared bounds get no dense slot but are still listed and
                // drawn.
                if (lookupIndex >= 0) {
                    denseLookup[lookupIndex] = entry.paletteIndex();
                }

                int layerIndex = relative.getY();
                // The air split decides what the renderer and the layer checks treat as "must be
                // empty" rather than "must be built".
                if (loadedSchematic.palette().get(entry.paletteIndex()).isAir()) {
                    loadedAir.add(entry);
                    // Out-of-range Y values are left out of the per-layer lists and appear only
                    // outside layer mode.
                    if (layerIndex >= 0 && layerIndex < loadedAirLayers.size()) {
                        loadedAirLayers.get(layerIndex).add(entry);
                    }
                } else {
                    loadedNonAir.add(entry);
                    if (layerIndex >= 0 && layerIndex < loadedNonAirLayers.size()) {
                        loadedNonAirLayers.get(layerIndex).add(entry);
                    }
                }
            }
            // The lists are published as immutable copies, so callers of the getters cannot change
            // the preview.
            nonAirBlocks = List.copyOf(loadedNonAir);
            airBlocks = List.copyOf(loadedAir);
            List<List<SchematicBlock>> nonAirByLayer = new ArrayList<>(loadedNonAirLayers.size());
            List<List<SchematicBlock>> airByLayer = new ArrayList<>(loadedAirLayers.size());
            for (int layer = 0; layer < loadedNonAirLayers.size(); layer++) {
                nonAirByLayer.add(List.copyOf(loadedNonAirLayers.get(layer)));
                airByLayer.add(List.copyOf(loadedAirLayers.get(layer)));
            }
            nonAirBlocksByLayer = List.copyOf(nonAirByLayer);
            airBlocksByLayer = List.copyOf(airByLayer);
            Map<BlockPos, SchematicBlockEntity> loadedBlockEntities = new HashMap<>();
            for (SchematicBlockEntity entry : loadedSchematic.blockEntities()) {
                // When two block entities share a position, the later one wins.
                loadedBlockEntities.put(entry.relativePos(), entry);
            }
            blockEntityData = Map.copyOf(loadedBlockEntities);
            // The dense lookup is assigned last, after the lists it describes are in place.
            paletteIndexByRelative = denseLookup;
            PlayerMessages.send(client.player, Component.literal("Schematic Loaded"), false);
            ClientMaterialHud.refreshNow();
            return true;
        } catch (IOException | IllegalArgumentException exception) {
            PlayerMessages.send(client.player,
                    Component.literal("Jalrilix: Could not load schematic: " + exception.getMessage()), false);
            return false;
        }
    }

    public static void unload() {
        schematic = null;
        loadedName = null;
        origin = null;
        nonAirBlocks = List.of();
        nonAirBlocksByLayer = List.of();
        airBlocks = List.of();
        airBlocksByLayer = List.of();
        blockEntityData = Map.of();
        paletteIndexByRelative = new int[0];
        rotationQuarterTurns = 0;
        mirrorX = false;
        mirrorZ = false;
        locked = false;
        layerMode = false;
        currentLayer = 0;
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            PlayerMessages.send(client.player, Component.literal("Jalrilix: Schematic preview unloaded."), false);
        }
        ClientMaterialHud.hide();
    }

    public static boolean hasLoadedSchematic() {
        // Origin is checked as well, because worldPos and requiredStateAtWorldPos both need it.
        return schematic != null && origin != null;
    }

    public static SchematicData schematic() {
        return schematic;
    }

    public static String loadedName() {
        return loadedName;
    }

    public static BlockPos origin() {
        return origin;
    }

    public static List<SchematicBlock> nonAirBlocks() {
        return nonAirBlocks;
    }

    public static List<SchematicBlock> airBlocks() {
        return airBlocks;
    }

    public static SchematicBlockEntity blockEntityAt(BlockPos relativePos) {
        return blockEntityData.get(relativePos);
    }

    /**
     * Air blocks visible in the selected-layer view.
     *
     * <p>When layer mode is enabled only the currently selected horizontal slice is returned. When it is disabled
     * every air position of the schematic is returned.</p>
     */
    public static List<SchematicBlock> visibleAirBlocks() {
        if (layerMode && !airBlocksByLayer.isEmpty()) {
            // The layer is clamped again here, so a currentLayer left over from a taller schematic
            // cannot index out of range.
            int safeLayer = Math.max(0, Math.min(currentLayer, airBlocksByLayer.size() - 1));
            return airBlocksByLayer.get(safeLayer);
        }
        return airBlocks;
    }

    /**
     * Solid blocks visible in the selected-layer view.
     */
    public static List<SchematicBlock> visibleBlocks() {
        if (layerMode && !nonAirBlocksByLayer.isEmpty()) {
            int safeLayer = Math.max(0, Math.min(currentLayer, nonAirBlocksByLayer.size() - 1));
            return nonAirBlocksByLayer.get(safeLayer);
        }
        return nonAirBlocks;
    }

    public static int rotationQuarterTurns() {
        return rotationQuarterTurns;
    }

    public static boolean mirrorX() {
        return mirrorX;
    }

    public static boolean mirrorZ() {
        return mirrorZ;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static boolean isLayerMode() {
        return layerMode;
    }

    public static int currentLayer() {
        return currentLayer;
    }

    /**
     * Number of horizontal slices in the schematic.
     *
     * <p>Each slice is one block tall along Y. The bottom slice is layer zero and the top slice is the highest
     * layer. Rotation and mirroring do not change this value.</p>
     */
    public static int layerCount() {
        return schematic == null ? 0 : schematic.sizeY();
    }

    /**
     * Moves the selected layer by {@code delta}, clamped to the schematic height.
     */
    public static void changeLayer(int delta) {
        if (!layerMode || schematic == null || delta == 0) {
            return;
        }

        // Gives maxLayer 0 for a zero-height schematic, so nextLayer never goes negative.
        int maxLayer = Math.max(0, schematic.sizeY() - 1);
        int nextLayer = Math.max(0, Math.min(maxLayer, currentLayer + delta));
        if (nextLayer == currentLayer) {
            return;
        }

        currentLayer = nextLayer;
        // A refresh is requested only when the layer actually changes.
        ClientMaterialHud.requestRefresh();
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            PlayerMessages.send(client.player,
                    Component.translatable("message.jalrilix.layer_changed",
                            currentLayer + 1,
                            schematic.sizeY()), true);
        }
    }

    public static void toggleLocked() {
        if (!hasLoadedSchematic()) {
            return;
        }
        locked = !locked;
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            PlayerMessages.send(client.player,
                    Component.literal("Jalrilix schematic " + (locked ? "locked." : "unlocked.")), true);
        }
    }

    /**
     * Enables or disables layer-by-layer building mode.
     *
     * <p>When enabling the mode, the selected layer starts at the first incomplete slice, or layer zero if no level
     * is available.</p>
     */
    public static void toggleLayerMode() {
        if (!hasLoadedSchematic()) {
            return;
        }

        layerMode = !layerMode;
        if (layerMode) {
            Minecraft client = Minecraft.getInstance();
            if (client.level != null) {
                // Starting at the first incomplete slice skips layers that are already finished in
                // the world.
                currentLayer = findFirstIncompleteLayer(client.level);
            } else {
                currentLayer = 0;
            }
        }

        ClientMaterialHud.requestRefresh();
    }

    /**
     * Advances beyond the current horizontal slice once it is completed.
     *
     * <p>A layer counts as complete only when all required non-air blocks match and all air requirements in that
     * slice are satisfied. The scan stops at the first incomplete slice above the current one.</p>
     *
     * @param level the client level whose current block states should be compared with the blueprint.
     */
    public static void advanceCompletedLayer(Level level) {
        if (!layerMode || schematic == null || nonAirBlocksByLayer.isEmpty()) {
            return;
        }

        if (!isLayerComplete(level, currentLayer)) {
            return;
        }

        // When every higher layer is complete, currentLayer stays where it is and the last slice
        // is not reselected.
        for (int layer = currentLayer + 1; layer < nonAirBlocksByLayer.size(); layer++) {
            if (!isLayerComplete(level, layer)) {
                currentLayer = layer;
                return;
            }
        }
    }

    private static int findFirstIncompleteLayer(Level level) {
        for (int layer = 0; layer < nonAirBlocksByLayer.size(); layer++) {
            if (!isLayerComplete(level, layer)) {
                return layer;
            }
        }
        // When every layer is complete, the top layer is selected, or 0 for an empty schematic.
        return Math.max(0, nonAirBlocksByLayer.size() - 1);
    }

    private static boolean isLayerComplete(Level level, int layer) {
        // An out-of-range layer counts as complete, so the callers' scans stop cleanly at either
        // end.
        if (layer < 0 || layer >= nonAirBlocksByLayer.size()) {
            return true;
        }

        for (SchematicBlock block : nonAirBlocksByLayer.get(layer)) {
            // Non-air blocks must match the transformed state, not the raw palette state, so
            // rotation and mirroring are respected.
            if (!SchematicStateMatcher.matches(level.getBlockState(worldPos(block)), transformedState(block))) {
                return false;
            }
        }

        if (layer < airBlocksByLayer.size()) {
            for (SchematicBlock block : airBlocksByLayer.get(layer)) {
                // Air positions only need to be empty, so any air variant counts as a match.
                if (!level.getBlockState(worldPos(block)).isAir()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void move(int dx, int dy, int dz) {
        // While locked, the origin is frozen; move is also the path used by moveRelative.
        if (origin == null || locked) {
            return;
        }
        origin = origin.offset(dx, dy, dz);
        ClientMaterialHud.requestRefresh();
    }

    /**
     * Moves the preview relative to the player's current horizontal facing direction.
     *
     * <p>If the supplied direction is vertical, {@link Direction#NORTH} is used as the forward axis.</p>
     *
     * @param playerFacing the player's facing direction.
     * @param forward blocks to move along the player's forward axis.
     * @param right blocks to move along the player's right axis.
     * @param up vertical delta applied independently of facing.
     */
    public static void moveRelative(Direction playerFacing, int forward, int right, int up) {
        if (origin == null || locked) {
            return;
        }
        // Vertical facing has no horizontal steps, so NORTH is used in its place.
        Direction horizontal = playerFacing.getAxis().isHorizontal() ? playerFacing : Direction.NORTH;
        // Clockwise of forward is the player's right; for example, facing NORTH, right is EAST
        // (+X).
        Direction rightDirection = horizontal.getClockWise();
        int dx = horizontal.getStepX() * forward + rightDirection.getStepX() * right;
        int dz = horizontal.getStepZ() * forward + rightDirection.getStepZ() * right;
        move(dx, up, dz);
    }

    public static void rotateClockwise() {
        if (locked) {
            return;
        }
        // The & 3 wraps the value into the range 0 to 3, so four turns come back to 0.
        rotationQuarterTurns = (rotationQuarterTurns + 1) & 3;
        ClientMaterialHud.requestRefresh();
    }

    public static void rotateCounterClockwise() {
        if (locked) {
            return;
        }
        // Adding 3 is the same as subtracting 1 modulo 4, but it never produces a negative value
        // before the mask; for example, 0 becomes 3.
        rotationQuarterTurns = (rotationQuarterTurns + 3) & 3;
        ClientMaterialHud.requestRefresh();
    }

    public static void toggleMirrorX() {
        if (locked) {
            return;
        }
        mirrorX = !mirrorX;
        ClientMaterialHud.requestRefresh();
    }

    public static void toggleMirrorZ() {
        if (locked) {
            return;
        }
        mirrorZ = !mirrorZ;
        ClientMaterialHud.requestRefresh();
    }

    public static BlockPos worldPos(SchematicBlock block) {
        if (origin == null || schematic == null) {
            // Returns ZERO instead of null when nothing is loaded, so callers get a position but
            // not a meaningful one.
            return BlockPos.ZERO;
        }
        return origin.offset(transformRelative(block.relativePos()));
    }

    public static BlockPos transformRelative(BlockPos relative) {
        if (schematic == null) {
            return relative;
        }
        return SchematicTransform.transformRelative(schematic, relative, rotationQuarterTurns, mirrorX, mirrorZ);
    }

    /**
     * Returns the block's palette state with the current rotation and mirroring applied.
     */
    public static BlockState transformedState(SchematicBlock block) {
        // Requires a loaded schematic; this method does no null check.
        BlockState original = schematic.palette().get(block.paletteIndex());
        return SchematicTransform.transformState(original, rotationQuarterTurns, mirrorX, mirrorZ);
    }

    /**
     * Returns the transformed state the schematic requires at a world position for the current preview.
     *
     * @param worldPos the world block position.
     * @return the transformed state, or {@code null} when the position is outside the current schematic bounds or
     *     has no schematic entry.
     */
    public static BlockState requiredStateAtWorldPos(BlockPos worldPos) {
        if (!hasLoadedSchematic() || paletteIndexByRelative.length == 0) {
            return null;
        }
        BlockPos transformedRelative = worldPos.subtract(origin);
        // The bounds use the transformed X and Z sizes because quarter turns swap the footprint. Y
        // is never transformed.
        if (transformedRelative.getY() < 0 || transformedRelative.getY() >= schematic.sizeY()
                || transformedRelative.getX() < 0 || transformedRelative.getX() >= transformedSizeX()
                || transformedRelative.getZ() < 0 || transformedRelative.getZ() >= transformedSizeZ()) {
            return null;
        }
        // The world offset is mapped back to the original orientation so the dense lookup, which
        // was built untransformed, can be used.
        BlockPos originalRelative = SchematicTransform.inverseTransformRelative(schematic, transformedRelative,
                rotationQuarterTurns, mirrorX, mirrorZ);
        int denseIndex = linearIndex(schematic, originalRelative);
        if (denseIndex < 0 || denseIndex >= paletteIndexByRelative.length) {
            return null;
        }
        int paletteIndex = paletteIndexByRelative[denseIndex];
        // This also catches the -1 "no entry" marker.
        if (paletteIndex < 0 || paletteIndex >= schematic.palette().size()) {
            return null;
        }
        return SchematicTransform.transformState(schematic.palette().get(paletteIndex),
                rotationQuarterTurns, mirrorX, mirrorZ);
    }

    /**
     * Returns whether the schematic requires a non-air block at this position.
     */
    public static boolean isSchematicBuildPosition(BlockPos worldPos) {
        BlockState required = requiredStateAtWorldPos(worldPos);
        return required != null && !required.isAir();
    }

    /**
     * Returns whether the schematic requires a non-air block at this position and it is visible in the current
     * preview mode.
     */
    public static boolean isVisibleBuildPosition(BlockPos worldPos) {
        if (!isSchematicBuildPosition(worldPos)) {
            return false;
        }
        // In layer mode only the slice at origin Y plus currentLayer counts, matching
        // visibleBlocks.
        return !layerMode || worldPos.getY() == origin.getY() + currentLayer;
    }

    private static int linearIndex(SchematicData loadedSchematic, BlockPos relative) {
        int x = relative.getX();
        int y = relative.getY();
        int z = relative.getZ();
        if (x < 0 || y < 0 || z < 0 || x >= loadedSchematic.sizeX() || y >= loadedSchematic.sizeY() || z >= loadedSchematic.sizeZ()) {
            return -1;
        }
        // The layout is Y-major, then Z, then X; for example, in a 4×?×3 schematic, (1,2,1) maps
        // to 1 + 4·(1 + 3·2) = 29. Long arithmetic avoids int overflow.
        long index = x + (long) loadedSchematic.sizeX() * (z + (long) loadedSchematic.sizeZ() * y);
        // Indices beyond int range are reported as absent rather than wrapping.
        return index > Integer.MAX_VALUE ? -1 : (int) index;
    }

    public static int transformedSizeX() {
        return schematic == null ? 0 : SchematicTransform.transformedSizeX(schematic, rotationQuarterTurns);
    }

    public static int transformedSizeZ() {
        return schematic == null ? 0 : SchematicTransform.transformedSizeZ(schematic, rotationQuarterTurns);
    }

    private static BlockPos chooseInitialOrigin(Minecraft client) {
        HitResult hit = client.hitResult;
        if (hit instanceof BlockHitResult blockHit && hit.getType() == HitResult.Type.BLOCK) {
            // The preview starts in the cell next to the targeted face, not inside the targeted
            // block.
            return blockHit.getBlockPos().relative(blockHit.getDirection());
        }
        // Without a block target, the preview is placed four blocks ahead in the player's facing
        // direction.
        return client.player.blockPosition().relative(client.player.getDirection(), 4);
    }

    private static String format(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }
}
