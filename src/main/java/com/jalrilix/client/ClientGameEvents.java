/*
 * Client-side handlers for the schematic wand and the build cannon preview, all driven by static
 * game events with no instances. Each client tick reads the wand's key mappings to open or close
 * the wand screen, change the visible layer, and move, rotate or mirror the loaded placement. The
 * interaction handlers decide which attack and use clicks are cancelled. With auto-place on, a use
 * click marches the view ray to the first unmatched ghost block, swaps the required item into the
 * selected hotbar slot, places it through the game mode, and swaps it back. Each frame the
 * geometry handler submits selection outlines, translucent ghost models for unmatched schematic
 * positions, and red or yellow outlines where real blocks conflict, while the HUD handler draws a
 * control panel. Shared static state is limited to the wrong-block message cooldown, which ticks
 * down once per client tick, and the ghost model capture, which is reused for every ghost block.
 */
package com.jalrilix.client;

import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.item.ModItems;
import com.jalrilix.network.AutoPlaceStairStatePayload;
import com.jalrilix.schematic.SchematicBlock;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicStateMatcher;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.schematic.SchematicTransform;
import com.jalrilix.selection.Selection;
import com.jalrilix.selection.SelectionManager;
import com.jalrilix.util.PlayerMessages;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.block.model.BlockDisplayContext;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "jalrilix", value = Dist.CLIENT)
public final class ClientGameEvents {
    private static final float POS_ONE_R = 1.0F;
    private static final float POS_ONE_G = 0.18F;
    private static final float POS_ONE_B = 0.18F;
    private static final float POS_TWO_R = 0.18F;
    private static final float POS_TWO_G = 0.45F;
    private static final float POS_TWO_B = 1.0F;
    private static final float SELECTION_R = 1.0F;
    private static final float SELECTION_G = 0.82F;
    private static final float SELECTION_B = 0.18F;
    private static final float SCHEMATIC_R = 0.18F;
    private static final float SCHEMATIC_G = 0.9F;
    private static final float SCHEMATIC_B = 1.0F;
    private static final float LAYER_R = 1.0F;
    private static final float LAYER_G = 0.82F;
    private static final float LAYER_B = 0.18F;
    private static final float MISMATCH_R = 1.0F;
    private static final float MISMATCH_G = 0.10F;
    private static final float MISMATCH_B = 0.10F;
    private static final float EXTRA_BLOCK_R = 1.0F;
    private static final float EXTRA_BLOCK_G = 0.82F;
    private static final float EXTRA_BLOCK_B = 0.08F;
    /**
     * HUD colours are packed ARGB ints with alpha in the high byte, so the panel fills are partly
     * see-through and the text colours with FF alpha are fully opaque.
     */
    private static final int HUD_PANEL_BACKGROUND = 0xD91C2228;
    private static final int HUD_PANEL_INNER = 0xE62A3138;
    private static final int HUD_BORDER = 0xE65A6670;
    private static final int HUD_ACCENT = 0xFF55A9E6;
    private static final int HUD_TEXT = 0xFFF2F5F7;
    private static final int HUD_MUTED = 0xFFABB5BD;
    private static final int HUD_KEY = 0xFFE3EDF4;
    /**
     * A squared distance so that it can be compared directly with distanceToSqr from the camera to
     * a block centre without taking a root. It allows 128 blocks in each preview's non-air loop
     * and in the wand's air loop.
     */
    private static final double GHOST_RENDER_DISTANCE_SQR = 128.0 * 128.0;
    private static final double LARGE_GHOST_RENDER_DISTANCE_SQR = 96.0 * 96.0;
    private static final int LARGE_SCHEMATIC_BLOCK_THRESHOLD = 12_000;
    /**
     * The reach of the auto-place pick ray in blocks. findTargetedGhost walks it in 0.04 steps,
     * which is about 150 samples from the eye.
     */
    private static final double GHOST_PICK_DISTANCE = 6.0;
    /**
     * The cap on blocks visited per frame by each preview's non-air loop. It is counted separately
     * for the wand and for the cannon, and the air-block loops do not count towards it.
     */
    private static final int MAX_GHOST_BLOCKS_PER_FRAME = 25_000;
    /**
     * These alpha values are passed to GhostAlphaVertexConsumer, so wand ghosts draw slightly more
     * opaque than cannon ghosts.
     */
    private static final float WAND_GHOST_ALPHA = 0.32F;
    private static final float CANNON_GHOST_ALPHA = 0.30F;
    /**
     * One resolver target is reused for every ghost. After each update, submitGhostBlock reads the
     * parts, tints and transform into locals, and the deferred geometry lambda captures those
     * locals rather than this shared object.
     */
    private static final GhostBlockModelRenderState GHOST_MODEL_CAPTURE = new GhostBlockModelRenderState();
    private static final int AIR_MISMATCH_SCAN_BUDGET = 2048;
    private static final int AIR_MISMATCH_SCAN_INTERVAL_FRAMES = 3;
    /**
     * This is the index in the player's inventory menu where hotbar slot 0 sits. Hotbar slots 0 to
     * 8 become menu slots 36 to 44.
     */
    private static final int INVENTORY_MENU_HOTBAR_START = 36;
    private static final Set<BlockPos> WAND_EXTRA_BLOCK_CACHE = new HashSet<>();
    private static final Set<BlockPos> CANNON_EXTRA_BLOCK_CACHE = new HashSet<>();
    private static String wandExtraBlockCacheKey = "";
    private static String cannonExtraBlockCacheKey = "";
    private static int wandAirScanCursor;
    private static int cannonAirScanCursor;
    private static int wandAirScanCooldown;
    private static int cannonAirScanCooldown;
    /**
     * The number of client ticks left before the wrong-block message may show again.
     * showWrongManualBlockMessage sets it to 12 and onClientTick lowers it by one per tick, so the
     * message appears at most once per 12 ticks.
     */
    private static int restrictedPlacementMessageCooldown;

    private ClientGameEvents() {
    }

    /**
     * Widens tooltip wrapping, but only while the wand screen is open. Other screens keep their
     * normal tooltip width.
     */
    @SubscribeEvent
    public static void onGatherTooltipComponents(RenderTooltipEvent.GatherComponents event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!(minecraft.gui.screen() instanceof WandPlacementScreen)) {
            return;
        }

        // Screen width minus 24, clamped to the range 170 to 250. For example, a 480-wide screen
        // gives 456, which clamps to 250, and a 180-wide screen gives 156, which rises to 170.
        int desiredWidth = Math.max(170, Math.min(250, event.getScreenWidth() - 24));
        // The handler only ever widens the wrap width. A max width that is not positive, or that
        // is already at least the desired width, is left as it is.
        if (event.getMaxWidth() > 0 && event.getMaxWidth() < desiredWidth) {
            event.setMaxWidth(desiredWidth);
        }
    }

    /**
     * Runs after each client tick. The material HUD tick, the layer auto-advance and the cooldown
     * decrement happen before any key is read, so they run even with a screen open or with no wand
     * in hand.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientMaterialHud.tick();
        if (minecraft.level != null && ClientSchematicPlacement.isLayerMode()) {
            ClientSchematicPlacement.advanceCompletedLayer(minecraft.level);
        }
        if (restrictedPlacementMessageCooldown > 0) {
            restrictedPlacementMessageCooldown--;
        }

        // Every queued press of the wand-UI key is drained here. A press that arrives while no
        // player exists, or while a schematic name is being typed in the wand screen, is consumed
        // and dropped, so typing that key does not close the screen.
        while (JalrilixKeyMappings.OPEN_WAND_UI.consumeClick()) {
            if (minecraft.player == null || minecraft.gui.screen() instanceof WandPlacementScreen wandScreen && wandScreen.isTypingSchematicName()) {
                continue;
            }
            if (!isHoldingWand(minecraft)) {
                PlayerMessages.send(minecraft.player, Component.translatable("message.jalrilix.hold_wand"), true);
                continue;
            }
            // The same key toggles the screen, closing it when it is the current screen and
            // opening a new one otherwise.
            if (minecraft.gui.screen() instanceof WandPlacementScreen) {
                minecraft.gui.setScreen(null);
            } else {
                minecraft.gui.setScreen(new WandPlacementScreen());
            }
        }

        // The remaining mappings are only drained when there is no screen, the player holds the
        // wand and a schematic is loaded. While any of these fails, their clicks are not consumed
        // here.
        if (minecraft.player == null || minecraft.gui.screen() != null || !isHoldingWand(minecraft) || !ClientSchematicPlacement.hasLoadedSchematic()) {
            return;
        }

        // In layer mode the up and down keys step the layer. They are drained before the
        // build-mode check, so layer stepping works in any wand mode, and the later vertical-move
        // loops never see those clicks.
        if (ClientSchematicPlacement.isLayerMode()) {
            while (JalrilixKeyMappings.MOVE_UP.consumeClick()) {
                ClientSchematicPlacement.changeLayer(1);
            }
            while (JalrilixKeyMappings.MOVE_DOWN.consumeClick()) {
                ClientSchematicPlacement.changeLayer(-1);
            }
        }

        // Moving, rotating, mirroring and changing the step size all require build mode.
        if (!ClientWandState.isBuildMode()) {
            return;
        }

        // The step size and the player's horizontal facing are read once per tick. The forward and
        // back keys pass the step in the second argument with opposite signs, and the left and
        // right keys pass it in the third.
        int step = ClientWandState.movementStep();
        Direction facing = minecraft.player.getDirection();
        while (JalrilixKeyMappings.MOVE_FORWARD.consumeClick()) {
            ClientSchematicPlacement.moveRelative(facing, step, 0, 0);
        }
        while (JalrilixKeyMappings.MOVE_BACKWARD.consumeClick()) {
            ClientSchematicPlacement.moveRelative(facing, -step, 0, 0);
        }
        while (JalrilixKeyMappings.MOVE_LEFT.consumeClick()) {
            ClientSchematicPlacement.moveRelative(facing, 0, -step, 0);
        }
        while (JalrilixKeyMappings.MOVE_RIGHT.consumeClick()) {
            ClientSchematicPlacement.moveRelative(facing, 0, step, 0);
        }
        // Vertical moves apply only outside layer mode, because in layer mode the same keys were
        // already consumed to change the layer.
        if (!ClientSchematicPlacement.isLayerMode()) {
            while (JalrilixKeyMappings.MOVE_UP.consumeClick()) {
                ClientSchematicPlacement.move(0, step, 0);
            }
            while (JalrilixKeyMappings.MOVE_DOWN.consumeClick()) {
                ClientSchematicPlacement.move(0, -step, 0);
            }
        }

        while (JalrilixKeyMappings.ROTATE_LEFT.consumeClick()) {
            ClientSchematicPlacement.rotateCounterClockwise();
        }
        while (JalrilixKeyMappings.ROTATE_RIGHT.consumeClick()) {
            ClientSchematicPlacement.rotateClockwise();
        }
        while (JalrilixKeyMappings.MIRROR_X.consumeClick()) {
            ClientSchematicPlacement.toggleMirrorX();
        }
        while (JalrilixKeyMappings.MIRROR_Z.consumeClick()) {
            ClientSchematicPlacement.toggleMirrorZ();
        }
        while (JalrilixKeyMappings.TOGGLE_MOVE_STEP.consumeClick()) {
            ClientWandState.toggleMovementStep();
        }
    }

    /**
     * Shift plus scroll cycles the wand mode while the wand is held and no screen is open.
     * Cancelling the event keeps the scroll from reaching the normal scroll handling, such as
     * changing the hotbar slot.
     */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // A zero vertical delta, for example from a purely horizontal scroll, does nothing.
        if (event.getScrollDeltaY() == 0.0
                || minecraft.player == null
                || minecraft.gui.screen() != null) {
            return;
        }
        // Either shift key counts. Without one, the scroll passes through untouched.
        if (!(InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(minecraft.getWindow(), GLFW.GLFW_KEY_RIGHT_SHIFT))) {
            return;
        }

        if (!isHoldingWand(minecraft)) {
            return;
        }

        ClientWandState.cycleMode();
        event.setCanceled(true);
    }

    /**
     * Decides which attack and use clicks to cancel. An attack is cancelled only with a schematic
     * loaded and the wand in build mode. A use click with auto-place on either picks and places a
     * ghost block in wand build mode, or vetoes a manual block placement whose block differs from
     * the schematic. Any remaining use click is cancelled in wand build mode.
     */
    @SubscribeEvent
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.gameMode == null || minecraft.gui.screen() != null) {
            return;
        }

        boolean loaded = ClientSchematicPlacement.hasLoadedSchematic();
        boolean holdingWand = isHoldingWand(minecraft);
        boolean wandBuildMode = holdingWand && ClientWandState.isBuildMode();

        // Cancelling in wand build mode with setSwingHand(false) stops the click from breaking a
        // block or swinging the arm, so left clicks cannot destroy blocks while the placement is
        // being edited.
        if (event.isAttack()) {
            if (loaded && wandBuildMode) {
                event.setSwingHand(false);
                event.setCanceled(true);
            }
            return;
        }

        if (!event.isUseItem()) {
            return;
        }

        if (loaded && ClientWandState.isAutoPlaceEnabled()) {
            // In wand build mode every use click is cancelled, even when no ghost lies within
            // reach, so the wand's own use action never runs here.
            if (wandBuildMode) {
                GhostTarget target = findTargetedGhost(minecraft, GHOST_PICK_DISTANCE);
                if (target != null) {
                    autoPlaceRequiredBlock(minecraft, target);
                }
                event.setSwingHand(false);
                event.setCanceled(true);
                return;
            }

            // Outside wand build mode, a held block item is checked against the schematic at the
            // position it would actually occupy. For example, stone aimed where the schematic
            // needs oak planks is refused with a message, while air positions and positions
            // outside the schematic, which return null, are allowed.
            ManualPlacementTarget manualPlacement = findManualBlockPlacementTarget(minecraft);
            if (manualPlacement != null) {
                BlockState requiredState = ClientSchematicPlacement.requiredStateAtWorldPos(manualPlacement.position());
                if (requiredState != null
                        && !requiredState.isAir()
                        && manualPlacement.blockItem().getBlock() != requiredState.getBlock()) {
                    showWrongManualBlockMessage(minecraft, requiredState);
                    event.setSwingHand(false);
                    event.setCanceled(true);
                    return;
                }
            }
        }

        // This line is reached with auto-place off, or after a manual placement passed the check.
        // Use clicks are still suppressed in wand build mode.
        if (loaded && wandBuildMode) {
            event.setSwingHand(false);
            event.setCanceled(true);
        }
    }

    /**
     * Registers /jalrilix load <name>, which suggests names from SchematicStorage, and /jalrilix
     * unload. StringArgumentType.word() takes a single unquoted token, so a name must use only the
     * characters brigadier allows unquoted.
     */
    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("jalrilix")
                .then(Commands.literal("load")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    try {
                                        return SharedSuggestionProvider.suggest(SchematicStorage.listNames(), builder);
                                    } catch (IOException ignored) {
                                        return Suggestions.empty();
                                    }
                                })
                                .executes(context -> ClientSchematicPlacement.load(StringArgumentType.getString(context, "name")) ? 1 : 0)))
                .then(Commands.literal("unload")
                        .executes(context -> {
                            ClientSchematicPlacement.unload();
                            return 1;
                        })));
    }

    /**
     * The material HUD shows with no screen or with the wand screen open. The wand panel shows
     * only with no screen and the wand in hand, and any mode other than select mode gets the build
     * layout.
     */
    @SubscribeEvent
    public static void onRenderHud(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.gui.hud.isHidden()) {
            return;
        }

        var graphics = event.getGuiGraphics();
        if (minecraft.gui.screen() == null || minecraft.gui.screen() instanceof WandPlacementScreen) {
            ClientMaterialHud.render(graphics, minecraft);
        }

        if (minecraft.gui.screen() != null || !isHoldingWand(minecraft)) {
            return;
        }

        if (ClientWandState.isSelectMode()) {
            renderSelectHud(graphics, minecraft);
        } else {
            renderBuildHud(graphics, minecraft);
        }
    }

    /**
     * Runs once per frame in a fixed order: selection, wand preview, then cannon preview. Each
     * pass checks its own conditions and returns early, so any combination of the three can appear
     * together.
     */
    @SubscribeEvent
    public static void onSubmitCustomGeometry(SubmitCustomGeometryEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getLevelRenderState().cameraRenderState.pos;
        SubmitNodeCollector nodes = event.getSubmitNodeCollector();
        renderSelection(minecraft, poseStack, nodes, camera);
        renderWandPreview(minecraft, poseStack, nodes, camera);
        renderCannonPreview(minecraft, poseStack, nodes, camera);
    }

    /**
     * Outlines the first corner in red and the second in blue. Once both are set, it also draws
     * the whole region in yellow.
     */
    private static void renderSelection(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector nodes, Vec3 camera) {
        if (!ClientWandState.isSelectMode() || !isHoldingWand(minecraft)) {
            return;
        }

        Selection selection = SelectionManager.get(minecraft.player.getUUID()).orElse(null);
        if (selection == null) {
            return;
        }

        selection.first().ifPresent(pos -> submitBlockOutline(poseStack, nodes, camera, pos, 0xFFFF2E2E, 2.0F, 0.004));
        selection.second().ifPresent(pos -> submitBlockOutline(poseStack, nodes, camera, pos, 0xFF2E73FF, 2.0F, 0.004));
        if (selection.isComplete()) {
            BlockPos min = selection.min();
            BlockPos max = selection.max();
            // The maximum corner is an inclusive block coordinate, so one is added. For example, a
            // min of (0,64,0) and a max of (2,65,3) give a box from 0 to 3 in x, 64 to 66 in y and
            // 0 to 4 in z. The 0.003 padding is smaller than the corners' 0.004, so the box lines
            // and the corner lines do not share a plane.
            submitWorldBox(poseStack, nodes, camera, new AABB(
                            min.getX() - 0.003, min.getY() - 0.003, min.getZ() - 0.003,
                            max.getX() + 1.003, max.getY() + 1.003, max.getZ() + 1.003),
                    0xFFFFD12E, 2.0F);
        }
    }

    /**
     * Draws the wand placement's bounding box, then checks each visible schematic block against
     * the world. Matching blocks are skipped, air or replaceable positions get a ghost model, and
     * solid blocks in the way get a red outline. A final pass draws a yellow outline wherever the
     * schematic wants air but a solid block stands.
     */
    private static void renderWandPreview(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector nodes, Vec3 camera) {
        if (!ClientSchematicPlacement.hasLoadedSchematic()) {
            return;
        }

        SchematicData data = ClientSchematicPlacement.schematic();
        if (data == null) {
            return;
        }

        BlockPos origin = ClientSchematicPlacement.origin();
        int sizeX = ClientSchematicPlacement.transformedSizeX();
        int sizeZ = ClientSchematicPlacement.transformedSizeZ();
        // Only the X and Z extents come from the transformed size, because rotating and mirroring
        // happen in the horizontal plane and the height stays sizeY. The box is yellow in layer
        // mode and cyan otherwise.
        submitWorldBox(poseStack, nodes, camera, new AABB(
                        origin.getX() - 0.003, origin.getY() - 0.003, origin.getZ() - 0.003,
                        origin.getX() + sizeX + 0.003, origin.getY() + data.sizeY() + 0.003, origin.getZ() + sizeZ + 0.003),
                ClientSchematicPlacement.isLayerMode() ? 0xFFFFD12E : 0xFF2EE6FF,
                1.5F);

        int rendered = 0;
        for (SchematicBlock block : ClientSchematicPlacement.visibleBlocks()) {
            // The post-increment counts every visited block, including those later skipped for
            // distance or because they already match. With the cap at 25000, visits 0 to 24999
            // proceed and the next one ends the loop.
            if (rendered++ >= MAX_GHOST_BLOCKS_PER_FRAME) {
                break;
            }

            BlockPos worldPos = ClientSchematicPlacement.worldPos(block);
            if (Vec3.atCenterOf(worldPos).distanceToSqr(camera) > GHOST_RENDER_DISTANCE_SQR) {
                continue;
            }

            BlockState required = ClientSchematicPlacement.transformedState(block);
            BlockState actual = minecraft.level.getBlockState(worldPos);
            if (SchematicStateMatcher.matches(actual, required)) {
                continue;
            }
            // Positions that can take a block show what belongs there. An occupied position shows
            // only a red outline, inflated 0.006, because a ghost would be hidden inside the real
            // block.
            if (actual.isAir() || actual.canBeReplaced()) {
                submitGhostBlock(poseStack, nodes, camera, worldPos, required, WAND_GHOST_ALPHA);
            } else {
                submitBlockOutline(poseStack, nodes, camera, worldPos, 0xFFFF1A1A, 2.0F, 0.006);
            }
        }

        for (SchematicBlock airBlock : ClientSchematicPlacement.visibleAirBlocks()) {
            BlockPos worldPos = ClientSchematicPlacement.worldPos(airBlock);
            if (Vec3.atCenterOf(worldPos).distanceToSqr(camera) > GHOST_RENDER_DISTANCE_SQR) {
                continue;
            }

            BlockState actual = minecraft.level.getBlockState(worldPos);
            // These outlines use an inflation of 0.008, so they never share a plane with the 0.006
            // red mismatch outlines or the 0.002 ghost outlines.
            if (!actual.isAir() && !actual.canBeReplaced()) {
                submitBlockOutline(poseStack, nodes, camera, worldPos, 0xFFFFD114, 2.0F, 0.008);
            }
        }
    }

    /**
     * Works like the wand preview but reads the placement from the cannon. Each block's position
     * and state are transformed here from the cannon's quarter turns and mirror flags, and the
     * bounding box is green.
     */
    private static void renderCannonPreview(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector nodes, Vec3 camera) {
        BuildCannonBlockEntity cannon = ClientBuildCannonPreview.cannon();
        SchematicData data = ClientBuildCannonPreview.schematic();
        if (cannon == null || data == null) {
            return;
        }

        BlockPos origin = cannon.placementOrigin();
        // Only the rotation is passed for the extents, because mirroring does not change a
        // footprint's width or depth.
        int sizeX = SchematicTransform.transformedSizeX(data, cannon.rotationQuarterTurns());
        int sizeZ = SchematicTransform.transformedSizeZ(data, cannon.rotationQuarterTurns());
        submitWorldBox(poseStack, nodes, camera, new AABB(
                        origin.getX() - 0.003, origin.getY() - 0.003, origin.getZ() - 0.003,
                        origin.getX() + sizeX + 0.003, origin.getY() + data.sizeY() + 0.003, origin.getZ() + sizeZ + 0.003),
                0xFF73FF73, 1.5F);

        int rendered = 0;
        for (SchematicBlock block : ClientBuildCannonPreview.nonAirBlocks()) {
            if (rendered++ >= MAX_GHOST_BLOCKS_PER_FRAME) {
                break;
            }

            BlockPos transformed = SchematicTransform.transformRelative(
                    data, block.relativePos(), cannon.rotationQuarterTurns(), cannon.mirrorX(), cannon.mirrorZ());
            BlockPos worldPos = origin.offset(transformed);
            if (Vec3.atCenterOf(worldPos).distanceToSqr(camera) > GHOST_RENDER_DISTANCE_SQR) {
                continue;
            }

            // The required state is the palette entry at the block's index, rotated and mirrored
            // in the same way as its position.
            BlockState required = SchematicTransform.transformState(data.palette().get(block.paletteIndex()),
                    cannon.rotationQuarterTurns(), cannon.mirrorX(), cannon.mirrorZ());
            BlockState actual = minecraft.level.getBlockState(worldPos);
            if (SchematicStateMatcher.matches(actual, required)) {
                continue;
            }
            if (actual.isAir() || actual.canBeReplaced()) {
                submitGhostBlock(poseStack, nodes, camera, worldPos, required, CANNON_GHOST_ALPHA);
            } else {
                submitBlockOutline(poseStack, nodes, camera, worldPos, 0xFFFF1A1A, 2.0F, 0.006);
            }
        }

        for (SchematicBlock airBlock : ClientBuildCannonPreview.airBlocks()) {
            BlockPos transformed = SchematicTransform.transformRelative(
                    data, airBlock.relativePos(), cannon.rotationQuarterTurns(), cannon.mirrorX(), cannon.mirrorZ());
            BlockPos worldPos = origin.offset(transformed);
            BlockState actual = minecraft.level.getBlockState(worldPos);
            if (!actual.isAir() && !actual.canBeReplaced()) {
                submitBlockOutline(poseStack, nodes, camera, worldPos, 0xFFFFD114, 2.0F, 0.008);
            }
        }
    }

    /**
     * Resolves the required state's model into the shared capture and submits it as translucent
     * geometry at the block. A thin cyan outline is always added, even when no model was captured.
     */
    private static void submitGhostBlock(PoseStack poseStack, SubmitNodeCollector nodes, Vec3 camera, BlockPos worldPos, BlockState required, float alpha) {
        Minecraft.getInstance().getBlockModelResolver().update(GHOST_MODEL_CAPTURE, required, BlockDisplayContext.create());
        if (GHOST_MODEL_CAPTURE.hasCapturedModel()) {
            List<BlockStateModelPart> parts = GHOST_MODEL_CAPTURE.copyParts();
            int[] tintLayers = GHOST_MODEL_CAPTURE.copyTints();
            Matrix4f modelTransform = GHOST_MODEL_CAPTURE.copyTransformation();
            poseStack.pushPose();
            // Vertices are placed relative to the camera, which keeps the numbers small, and the
            // world box code subtracts the camera the same way.
            poseStack.translate(worldPos.getX() - camera.x, worldPos.getY() - camera.y, worldPos.getZ() - camera.z);
            // Scale slightly around the block centre so the ghost does not z-fight with neighbouring faces
            poseStack.translate(0.5F, 0.5F, 0.5F);
            // A scale of 1.002 about the centre pushes each face 0.001 outward, so a face at 0
            // moves to -0.001 and a face at 1 moves to 1.001.
            poseStack.scale(1.002F, 1.002F, 1.002F);
            poseStack.translate(-0.5F, -0.5F, -0.5F);
            // The model's own transform is applied last, in block-local space, after the
            // positioning and scaling.
            poseStack.mulPose(modelTransform);
            nodes.submitCustomGeometry(
                    poseStack,
                    RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS, false),
                    (pose, rawConsumer) -> renderGhostModelQuads(pose, rawConsumer, parts, tintLayers, alpha));
            // Popping the pose restores it, so the next block starts from the untranslated pose.
            poseStack.popPose();
        }
        // The outline's 0xB3 alpha makes it partly transparent, and its 0.002 inflation sits just
        // outside the scaled ghost faces.
        submitBlockOutline(poseStack, nodes, camera, worldPos, 0xB32EE6FF, 1.0F, 0.002);
    }

    /**
     * Wraps the sink so that every vertex gets the ghost alpha. It also forces full brightness, so
     * ghosts look the same whatever the real light is.
     */
    private static void renderGhostModelQuads(PoseStack.Pose pose, VertexConsumer rawConsumer, List<BlockStateModelPart> parts, int[] tintLayers, float alpha) {
        GhostAlphaVertexConsumer ghostConsumer = new GhostAlphaVertexConsumer(rawConsumer, alpha);
        QuadInstance quadInstance = new QuadInstance();
        // Full block and sky light
        quadInstance.setLightCoords(0x00F000F0);
        // One QuadInstance is reused for all quads, and only its colour changes per quad. The
        // light and overlay are set once here.
        quadInstance.setOverlayCoords(OverlayTexture.NO_OVERLAY);
        for (BlockStateModelPart part : parts) {
            // For each model part, the quads for each of the six faces are sent, followed by the
            // quads returned for a null direction. No face is culled against neighbouring blocks.
            for (Direction direction : Direction.values()) {
                submitGhostQuads(pose, ghostConsumer, quadInstance, part.getQuads(direction), tintLayers);
            }
            submitGhostQuads(pose, ghostConsumer, quadInstance, part.getQuads(null), tintLayers);
        }
    }

    /**
     * Sets a colour for each quad from its tint index, then emits it through the alpha wrapper.
     */
    private static void submitGhostQuads(PoseStack.Pose pose, GhostAlphaVertexConsumer consumer, QuadInstance quadInstance, List<BakedQuad> quads, int[] tintLayers) {
        for (BakedQuad quad : quads) {
            int tintIndex = quad.materialInfo().tintIndex();
            // A colour of -1 is 0xFFFFFFFF, opaque white, which leaves the texture unchanged. It
            // is used for untinted quads, which have a negative index, and for indices beyond the
            // captured tint layers.
            int color = -1;
            if (tintIndex >= 0 && tintIndex < tintLayers.length) {
                // The tint is forced opaque so its own alpha cannot fade the quad. Transparency
                // comes only from the ghost alpha in the wrapper.
                color = ARGB.opaque(tintLayers[tintIndex]);
            }
            quadInstance.setColor(color);
            consumer.putBakedQuad(pose, quad, quadInstance);
        }
    }

    /**
     * Outlines one block as a unit cube grown by epsilon on every side. For example, position
     * (10,64,-3) with 0.006 spans x from 9.994 to 11.006. The different epsilons used by the
     * callers keep outlines on the same block from drawing on the same plane.
     */
    private static void submitBlockOutline(PoseStack poseStack, SubmitNodeCollector nodes, Vec3 camera, BlockPos pos, int color, float width, double epsilon) {
        submitWorldBox(poseStack, nodes, camera, new AABB(
                pos.getX() - epsilon,
                pos.getY() - epsilon,
                pos.getZ() - epsilon,
                pos.getX() + 1.0 + epsilon,
                pos.getY() + 1.0 + epsilon,
                pos.getZ() + 1.0 + epsilon), color, width);
    }

    /**
     * The box is given in world coordinates. Translating the pose by minus the camera makes the
     * submitted shape camera-relative, and the push and pop keep that translation from leaking
     * into later submissions.
     */
    private static void submitWorldBox(PoseStack poseStack, SubmitNodeCollector nodes, Vec3 camera, AABB box, int color, float width) {
        poseStack.pushPose();
        poseStack.translate(-camera.x, -camera.y, -camera.z);
        nodes.submitShapeOutline(
                poseStack,
                Shapes.create(box),
                RenderTypes.linesTranslucent(),
                color,
                width,
                false);
        poseStack.popPose();
    }

    /**
     * A fixed 208 by 67 panel sits 8 pixels from the top-right corner. Its rows are 13 pixels
     * apart at offsets 26, 39 and 52, below the 23-pixel header.
     */
    private static void renderSelectHud(GuiGraphicsExtractor graphics, Minecraft minecraft) {
        int width = 208;
        int height = 67;
        int x = graphics.guiWidth() - width - 8;
        int y = 8;
        drawHudPanel(graphics, x, y, width, height);
        drawHudHeader(graphics, minecraft, x, y, width,
                Component.translatable("hud.jalrilix.header").getString(),
                Component.translatable("hud.jalrilix.select_short").getString());
        drawHudPair(graphics, minecraft, x, y + 26, width, Component.translatable("hud.jalrilix.position_one").getString(), "LMB");
        drawHudPair(graphics, minecraft, x, y + 39, width, Component.translatable("hud.jalrilix.position_two").getString(), "RMB");
        drawHudPair(graphics, minecraft, x, y + 52, width, Component.translatable("hud.jalrilix.switch_mode_short").getString(), "Shift + Scroll");
    }

    /**
     * The panel is 137 pixels tall when a schematic is loaded, with the last row at offset 127.
     * With nothing loaded it is 65 pixels tall and shows only the name and the menu key rows.
     */
    private static void renderBuildHud(GuiGraphicsExtractor graphics, Minecraft minecraft) {
        int width = 220;
        boolean loaded = ClientSchematicPlacement.hasLoadedSchematic();
        int height = loaded ? 137 : 65;
        int x = graphics.guiWidth() - width - 8;
        int y = 8;

        drawHudPanel(graphics, x, y, width, height);
        drawHudHeader(graphics, minecraft, x, y, width,
                Component.translatable("hud.jalrilix.header").getString(),
                Component.translatable("hud.jalrilix.build_short").getString());

        if (!loaded) {
            drawHudPair(graphics, minecraft, x, y + 27, width, Component.translatable("hud.jalrilix.schematic_short").getString(),
                    Component.translatable("hud.jalrilix.none_loaded_short").getString());
            drawHudPair(graphics, minecraft, x, y + 43, width, Component.translatable("hud.jalrilix.menu_short").getString(),
                    JalrilixKeyMappings.OPEN_WAND_UI.getTranslatedKeyMessage().getString());
            return;
        }

        String schematicName = ClientSchematicPlacement.schematic().metadata().name();
        drawHudPair(graphics, minecraft, x, y + 26, width, Component.translatable("hud.jalrilix.schematic_short").getString(), schematicName);
        // The layer is shown counting from one, so an internal layer 0 of 10 reads as 1 of 10.
        String view = ClientSchematicPlacement.isLayerMode()
                ? Component.translatable("hud.jalrilix.layer_value", ClientSchematicPlacement.currentLayer() + 1, ClientSchematicPlacement.layerCount()).getString()
                : Component.translatable("hud.jalrilix.whole_value").getString();
        String state = ClientSchematicPlacement.isLocked()
                ? Component.translatable("hud.jalrilix.locked_value").getString()
                : Component.translatable("hud.jalrilix.unlocked_value").getString();
        drawHudPair(graphics, minecraft, x, y + 39, width, Component.translatable("hud.jalrilix.view_short").getString(), view + "  •  " + state);
        // The divider separates the status rows above from the key-binding rows below.
        graphics.horizontalLine(x + 8, x + width - 9, y + 54, HUD_BORDER);
        drawHudPair(graphics, minecraft, x, y + 62, width, Component.translatable("hud.jalrilix.move_short").getString(), Component.translatable("hud.jalrilix.arrow_keys_short").getString());
        drawHudPair(graphics, minecraft, x, y + 75, width,
                Component.translatable(ClientSchematicPlacement.isLayerMode() ? "hud.jalrilix.layer_short" : "hud.jalrilix.height_short").getString(),
                shortKey(JalrilixKeyMappings.MOVE_UP) + " / " + shortKey(JalrilixKeyMappings.MOVE_DOWN));
        drawHudPair(graphics, minecraft, x, y + 88, width, Component.translatable("hud.jalrilix.rotate_short").getString(),
                shortKey(JalrilixKeyMappings.ROTATE_LEFT) + " / " + shortKey(JalrilixKeyMappings.ROTATE_RIGHT));
        drawHudPair(graphics, minecraft, x, y + 101, width, Component.translatable("hud.jalrilix.mirror_short").getString(),
                shortKey(JalrilixKeyMappings.MIRROR_X) + " / " + shortKey(JalrilixKeyMappings.MIRROR_Z));
        drawHudPair(graphics, minecraft, x, y + 114, width, Component.translatable("hud.jalrilix.step_short").getString(),
                shortKey(JalrilixKeyMappings.TOGGLE_MOVE_STEP) + "  •  " + ClientWandState.movementStep() + " block");
        drawHudPair(graphics, minecraft, x, y + 127, width, Component.translatable("hud.jalrilix.pick_short").getString(), "RMB ghost");
    }

    /**
     * Returns the bound key's display name, so the HUD follows the player's rebinding.
     */
    private static String shortKey(KeyMapping mapping) {
        return mapping.getTranslatedKeyMessage().getString();
    }

    /**
     * Draws a 3-pixel accent strip, then the title trimmed to the panel width minus 66, and a mode
     * badge aligned to the right. For example, a width of 220 and a mode text 30 wide give a badge
     * from x+172 to x+212, with the text starting at x+177. The badge's left edge never moves left
     * of x+118.
     */
    private static void drawHudHeader(GuiGraphicsExtractor graphics, Minecraft minecraft, int x, int y, int width, String title, String mode) {
        graphics.fill(x + 1, y + 1, x + width - 1, y + 4, HUD_ACCENT);
        drawHudText(graphics, minecraft, title, x + 9, y + 9, width - 66, HUD_TEXT, true);
        int modeWidth = minecraft.font.width(mode);
        int badgeRight = x + width - 8;
        int badgeLeft = Math.max(x + 118, badgeRight - modeWidth - 10);
        graphics.fill(badgeLeft, y + 7, badgeRight, y + 20, 0x553C8CC5);
        graphics.text(minecraft.font, mode, badgeRight - modeWidth - 5, y + 9, HUD_ACCENT, false);
        graphics.horizontalLine(x + 8, x + width - 9, y + 23, HUD_BORDER);
    }

    /**
     * Draws the label on the left, upper-cased and trimmed to 78 pixels, and the value
     * right-aligned to x+width-9. The value is trimmed to at least 50 pixels, or width-101, so a
     * panel 220 wide allows 119 pixels.
     */
    private static void drawHudPair(GuiGraphicsExtractor graphics, Minecraft minecraft, int x, int y, int width, String label, String value) {
        int left = x + 9;
        int right = x + width - 9;
        // Locale.ROOT keeps the upper-casing the same in every system locale.
        String cleanLabel = label.toUpperCase(Locale.ROOT);
        drawHudText(graphics, minecraft, cleanLabel, left, y, 78, HUD_MUTED, false);
        int maxValueWidth = Math.max(50, width - 101);
        String cleanValue = trimHudText(minecraft, value, maxValueWidth);
        graphics.text(minecraft.font, cleanValue, right - minecraft.font.width(cleanValue), y, HUD_KEY, false);
    }

    private static void drawHudText(GuiGraphicsExtractor graphics, Minecraft minecraft, String text, int x, int y, int maxWidth, int color, boolean shadow) {
        graphics.text(minecraft.font, trimHudText(minecraft, text, maxWidth), x, y, color, shadow);
    }

    /**
     * Returns the text unchanged when it fits. Otherwise it keeps the longest prefix that fits the
     * width left after the ellipsis and appends "...". The allowance is clamped at 0, so a width
     * narrower than the ellipsis yields just "...".
     */
    private static String trimHudText(Minecraft minecraft, String text, int maxWidth) {
        if (minecraft.font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        int allowed = Math.max(0, maxWidth - minecraft.font.width(ellipsis));
        return minecraft.font.plainSubstrByWidth(text, allowed) + ellipsis;
    }

    /**
     * Fills the outer rectangle, then an inner rectangle inset by one pixel. The border is drawn
     * lighter on the top and left and dark on the bottom and right for a raised look.
     */
    private static void drawHudPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, HUD_PANEL_BACKGROUND);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, HUD_PANEL_INNER);
        graphics.horizontalLine(x + 1, x + width - 2, y, HUD_BORDER);
        graphics.verticalLine(x, y + 1, y + height - 2, HUD_BORDER);
        graphics.horizontalLine(x + 1, x + width - 2, y + height - 1, 0xB0101418);
        graphics.verticalLine(x + width - 1, y + 1, y + height - 2, 0xB0101418);
    }

    /**
     * Prefers a block item in the main hand and falls back to the off hand. It reports the
     * position the placement would fill, which BlockPlaceContext gives as the clicked block when
     * it is replaceable and otherwise as the neighbour on the clicked face.
     */
    private static ManualPlacementTarget findManualBlockPlacementTarget(Minecraft minecraft) {
        InteractionHand hand = null;
        ItemStack stack = minecraft.player.getMainHandItem();
        BlockItem blockItem = stack.getItem() instanceof BlockItem item ? item : null;
        if (blockItem != null) {
            hand = InteractionHand.MAIN_HAND;
        } else {
            stack = minecraft.player.getOffhandItem();
            if (stack.getItem() instanceof BlockItem offhandBlockItem) {
                blockItem = offhandBlockItem;
                hand = InteractionHand.OFF_HAND;
            }
        }

        // It returns null when neither hand holds a block item or when the crosshair is not on a
        // block. The caller then lets the click go through.
        if (hand == null || blockItem == null || !(minecraft.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            return null;
        }

        BlockPlaceContext context = new BlockPlaceContext(minecraft.player, hand, stack, hit);
        return new ManualPlacementTarget(context.getClickedPos(), blockItem);
    }

    private static void showWrongManualBlockMessage(Minecraft minecraft, BlockState requiredState) {
        if (restrictedPlacementMessageCooldown > 0 || minecraft.player == null) {
            return;
        }
        restrictedPlacementMessageCooldown = 12;
        PlayerMessages.send(minecraft.player,
                Component.translatable("message.jalrilix.auto_place_wrong_block", requiredState.getBlock().getName()), true);
    }

    /**
     * Returns the first block along the view ray, within the given distance, where the visible
     * schematic needs a non-air state the world does not match.
     */
    private static GhostTarget findTargetedGhost(Minecraft minecraft, double distance) {
        Vec3 start = minecraft.player.getEyePosition(1.0F);
        Vec3 direction = minecraft.player.getViewVector(1.0F);
        BlockPos previous = null;

        // March along the view ray in small steps, checking each newly entered block once
        for (double travelled = 0.0; travelled <= distance; travelled += 0.04) {
            Vec3 point = start.add(direction.scale(travelled));
            BlockPos worldPos = BlockPos.containing(point);
            // Consecutive samples often fall in the same block, so each block is checked only
            // once, when the ray first enters it.
            if (worldPos.equals(previous)) {
                continue;
            }
            previous = worldPos;

            // Positions hidden from view, for example outside the current layer, are skipped, so
            // only ghosts the player can see are picked.
            if (!ClientSchematicPlacement.isVisibleBuildPosition(worldPos)) {
                continue;
            }

            BlockState requiredState = ClientSchematicPlacement.requiredStateAtWorldPos(worldPos);
            if (requiredState == null || requiredState.isAir()) {
                continue;
            }

            BlockState actual = minecraft.level.getBlockState(worldPos);
            if (SchematicStateMatcher.matches(actual, requiredState)) {
                continue;
            }

            // The first unmatched hit wins, so the nearest ghost along the ray is chosen.
            return new GhostTarget(worldPos.immutable(), requiredState);
        }

        return null;
    }

    /**
     * Places one required block. It handles a missing item, the stair fix-up case, a blocked
     * position, a missing support face and a missing stack, then uses the item on a synthetic hit
     * from the selected hotbar slot. For example, oak stairs in slot 20 with hotbar slot 2
     * selected are swapped into slot 2, placed, and swapped back.
     */
    private static void autoPlaceRequiredBlock(Minecraft minecraft, GhostTarget target) {
        Item requiredItem = target.requiredState().getBlock().asItem();
        // A block with no item form cannot be placed from the inventory, so the player is told
        // instead.
        if (requiredItem == Items.AIR) {
            PlayerMessages.send(minecraft.player,
                    Component.translatable("message.jalrilix.no_placeable_item", target.requiredState().getBlock().getName()), true);
            return;
        }

        BlockState currentState = minecraft.level.getBlockState(target.position());
        // A stair of the right block but the wrong state, such as the wrong facing or shape, is
        // corrected only by sending the exact states. No item is used.
        if (target.requiredState().getBlock() instanceof StairBlock && currentState.getBlock() == target.requiredState().getBlock() && !currentState.equals(target.requiredState())) {
            sendExactAutoPlaceStairStates(target);
            minecraft.player.swing(InteractionHand.MAIN_HAND);
            return;
        }

        // Only air or replaceable positions can take the block. Anything else is reported as
        // blocked.
        if (!currentState.isAir() && !currentState.canBeReplaced()) {
            PlayerMessages.send(minecraft.player, Component.translatable("message.jalrilix.auto_place_blocked"), true);
            return;
        }

        BlockHitResult placementHit = findPlacementHit(minecraft, target.position(), currentState);
        if (placementHit == null) {
            PlayerMessages.send(minecraft.player, Component.translatable("message.jalrilix.auto_place_no_support"), true);
            return;
        }

        Inventory inventory = minecraft.player.getInventory();
        int sourceSlot = -1;
        // Slots 0 to 35 cover the hotbar, 0 to 8, and the main inventory. The first slot holding
        // the item wins, so the hotbar is searched first.
        for (int slot = 0; slot < 36; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && stack.is(requiredItem)) {
                sourceSlot = slot;
                break;
            }
        }
        if (sourceSlot < 0) {
            PlayerMessages.send(minecraft.player,
                    Component.translatable("message.jalrilix.missing_block", requiredItem.getDefaultInstance().getHoverName()), true);
            return;
        }

        int selectedHotbar = findSelectedHotbarSlot(inventory);
        if (selectedHotbar < 0) {
            return;
        }

        // No swap is needed when the item already sits in the selected slot.
        boolean swapped = sourceSlot != selectedHotbar;
        if (swapped) {
            swapInventorySlotWithHotbar(minecraft, sourceSlot, selectedHotbar);
        }
        InteractionResult result = minecraft.gameMode.useItemOn(minecraft.player, InteractionHand.MAIN_HAND, placementHit);
        // Any result other than FAIL counts as placed, so the arm swings and any stair states are
        // sent.
        if (result != InteractionResult.FAIL) {
            minecraft.player.swing(InteractionHand.MAIN_HAND);
            sendExactAutoPlaceStairStates(target);
        }
        // The second SWAP with the same two slots reverses the first, which puts the inventory
        // back in its earlier layout.
        if (swapped) {
            swapInventorySlotWithHotbar(minecraft, sourceSlot, selectedHotbar);
        }
    }

    /**
     * Placing a stair can reshape the stairs beside it. So for a stair target, the schematic's
     * exact state is sent for the target and for every neighbour in the six directions whose
     * required state is also a stair.
     */
    private static void sendExactAutoPlaceStairStates(GhostTarget target) {
        if (!(target.requiredState().getBlock() instanceof StairBlock)) {
            return;
        }

        sendExactAutoPlaceStairState(target.position(), target.requiredState());
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = target.position().relative(direction);
            BlockState requiredNeighbour = ClientSchematicPlacement.requiredStateAtWorldPos(neighbourPos);
            if (requiredNeighbour != null && requiredNeighbour.getBlock() instanceof StairBlock) {
                sendExactAutoPlaceStairState(neighbourPos, requiredNeighbour);
            }
        }
    }

    private static void sendExactAutoPlaceStairState(BlockPos pos, BlockState requiredState) {
        // The payload carries the position and the block state's numeric id from Block.getId.
        ClientPacketDistributor.sendToServer(new AutoPlaceStairStatePayload(pos, Block.getId(requiredState)));
    }

    /**
     * Builds a synthetic click that puts the block at the target. It clicks the target itself when
     * it holds a replaceable non-air block, and otherwise clicks the face of a solid neighbour.
     */
    private static BlockHitResult findPlacementHit(Minecraft minecraft, BlockPos targetPos, BlockState targetState) {
        // A replaceable non-air block can be clicked directly; otherwise look for a solid neighbour to place against
        if (!targetState.isAir() && targetState.canBeReplaced()) {
            return new BlockHitResult(Vec3.atCenterOf(targetPos), Direction.UP, targetPos, false);
        }

        // Placing on top of the block below is tried first, then the four sides, then against the
        // block above. For UP, the support is the block below the target and the hit point is the
        // centre of its top face, the centre plus (0, 0.5, 0).
        Direction[] faces = {Direction.UP, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST, Direction.DOWN};
        for (Direction face : faces) {
            BlockPos supportPos = targetPos.relative(face.getOpposite());
            BlockState supportState = minecraft.level.getBlockState(supportPos);
            if (supportState.isAir() || supportState.canBeReplaced()) {
                continue;
            }
            Vec3 hit = Vec3.atCenterOf(supportPos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
            return new BlockHitResult(hit, face, supportPos, false);
        }
        // If every neighbour is air or replaceable, there is no support and the caller reports it.
        return null;
    }

    /**
     * Returns the selected slot when it lies in the hotbar range 0 to 8. Otherwise it returns the
     * first hotbar slot holding the wand, or -1 when there is none, in which case auto-place does
     * nothing.
     */
    private static int findSelectedHotbarSlot(Inventory inventory) {
        if (inventory.getSelectedSlot() >= 0 && inventory.getSelectedSlot() < 9) {
            return inventory.getSelectedSlot();
        }
        for (int slot = 0; slot < 9; slot++) {
            if (inventory.getItem(slot).is(ModItems.SCHEMATIC_WAND.get())) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Maps an inventory index to its slot in the inventory menu. For example, inventory slot 3
     * becomes menu slot 39, while slot 20 stays 20 because main-inventory indices 9 to 35 already
     * match.
     */
    private static void swapInventorySlotWithHotbar(Minecraft minecraft, int inventorySlot, int hotbarSlot) {
        // In the inventory menu the hotbar comes after the main inventory slots
        int menuSlot = inventorySlot < 9 ? INVENTORY_MENU_HOTBAR_START + inventorySlot : inventorySlot;
        // A SWAP with the hotbar index as the button exchanges the menu slot with that hotbar
        // slot, in the same way a number-key swap does.
        minecraft.gameMode.handleContainerInput(minecraft.player.inventoryMenu.containerId, menuSlot, hotbarSlot, ContainerInput.SWAP, minecraft.player);
    }

    /**
     * Either hand counts. It is false when there is no player.
     */
    private static boolean isHoldingWand(Minecraft minecraft) {
        return minecraft.player != null
                && (minecraft.player.getMainHandItem().is(ModItems.SCHEMATIC_WAND.get())
                || minecraft.player.getOffhandItem().is(ModItems.SCHEMATIC_WAND.get()));
    }

    /**
     * A ghost chosen by the pick ray: the world position and the schematic state it needs.
     */
    private record GhostTarget(BlockPos position, BlockState requiredState) {
    }

    /**
     * A manual placement to check: the position the held block would fill and the block item being
     * placed.
     */
    private record ManualPlacementTarget(BlockPos position, BlockItem blockItem) {
    }
}
