/*
 * Rebuilds a saved schematic in the world by firing one projectile per block from this machine
 * toward each target position. Each server tick enters serverTick, which waits out shots in
 * flight, optionally clears obstructions in a demolition pass, and then on a timer calls
 * fireCycle; fireCycle takes materials from containers on the eight horizontal neighbours and
 * launches projectiles, whose landings come back through placeProjectileTarget and
 * onProjectileFinished. Entities such as armor stands and item frames are placed only after every
 * block is done. The blueprint slot selects the schematic, which ensureSchematic loads lazily into
 * transient caches; changing the blueprint, the placement transform or the saved data drops those
 * caches. Upgrade slots set the firing interval and the number of shots per cycle.
 */
package com.jalrilix.blockentity;

import com.jalrilix.Jalrilix;
import com.jalrilix.block.BuildCannonBlock;
import com.jalrilix.entity.BuildProjectileEntity;
import com.jalrilix.item.BlueprintItem;
import com.jalrilix.item.ModItems;
import com.jalrilix.menu.BuildCannonMenu;
import com.jalrilix.schematic.SchematicBlock;
import com.jalrilix.schematic.SchematicBlockEntity;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicEntity;
import com.jalrilix.schematic.SchematicPlacementUnits;
import com.jalrilix.schematic.SchematicStateMatcher;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.schematic.SchematicTransform;
import com.jalrilix.server.ServerSchematicSessionCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the four machine slots plus the placement transform (origin, quarter turns, two mirror
 * flags) and the progress cursors into the cached build, entity and demolition orders. Every
 * schematic-relative position and state goes through transformedWorldPos and
 * transformedStateInstance, so the same transform is applied to world targets, stair repairs and
 * block-entity lookups.
 */
public final class BuildCannonBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final int BLUEPRINT_SLOT = 0;
    public static final int SPEED_UPGRADE_SLOT = 1;
    public static final int CONSTRUCTION_UPGRADE_SLOT = 2;
    public static final int DEMOLITION_UPGRADE_SLOT = 3;
    public static final int MAX_UPGRADES = 4;
    /**
     * Fire interval in ticks, indexed by the speed upgrade count 0..4. For example, two speed
     * upgrades give 14 ticks, which is 20 / 14 ≈ 1.43 cycles per second.
     */
    private static final int[] BUILD_INTERVAL_TICKS = {20, 17, 14, 11, 8};
    public static final int STORAGE_RADIUS = 1;
    /**
     * Height of the barrel pivot above the block centre; both aiming and the muzzle position are
     * measured from this point.
     */
    public static final double BARREL_PIVOT_Y_OFFSET = 2.0625D;
    /**
     * Distance from the pivot to the muzzle along the barrel, split by pitch into horizontal and
     * vertical parts when a shot is launched.
     */
    private static final double MUZZLE_REACH = 0.98D;
    /**
     * Status codes are saved, synced and read through status(); the meaning of each is chosen by
     * the methods that set it.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_BUILDING = 1;
    public static final int STATUS_MISSING_MATERIAL = 2;
    public static final int STATUS_BLOCKED = 3;
    public static final int STATUS_COMPLETE = 4;
    public static final int STATUS_INVALID_BLUEPRINT = 5;
    public static final int STATUS_DEMOLISHING = 6;
    /**
     * Upper bound on demolition entries checked in one tick, so a large schematic that needs no
     * clearing is scanned across several ticks instead of all at once.
     */
    private static final int DEMOLITION_SCAN_BUDGET = 4096;
    /**
     * Client-only updates with a known shape, so a corrected stair is not reshaped again by its
     * neighbours once it has been set.
     */
    private static final int EXACT_STAIR_UPDATE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    /**
     * Slots 0..3 in the order of the slot constants: blueprint, speed, construction, demolition.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);

    private BlockPos placementOrigin;
    private int rotationQuarterTurns;
    private boolean mirrorX;
    private boolean mirrorZ;
    /**
     * Either 1 or 5; the value is only kept and synced here, and the step itself is applied by
     * whoever calls move.
     */
    private int moveStep = 1;
    private boolean running;
    /**
     * Index of the next entry in buildOrder; it survives a cache rebuild because ensureSchematic
     * only clamps it.
     */
    private int buildIndex;
    private int entityBuildIndex;
    private int demolitionIndex;
    /**
     * Game time of the next launch; -1 means not scheduled, and the next tick then schedules one
     * full interval ahead instead of firing at once.
     */
    private long nextLaunchGameTime = -1L;
    /**
     * Number of launched projectiles not yet reported back; while it is above zero serverTick does
     * nothing but count the watchdog.
     */
    private int shotsInFlight;
    /**
     * Ticks spent waiting on shots in flight; it is reset on every launch and whenever the last
     * shot reports back.
     */
    private int shotWatchdog;
    private int status = STATUS_IDLE;
    private String statusDetail = "";
    private float aimYawDegrees;
    private float aimPitchDegrees;

    /**
     * Derived from the blueprint by ensureSchematic and never saved; clearSchematicCache resets
     * all of these together so they stay consistent with one schematic.
     */
    private transient SchematicData cachedSchematic;
    private transient String cachedName = "";
    /**
     * Non-air schematic blocks sorted bottom-up by y, then z, then x.
     */
    private transient List<SchematicBlock> buildOrder = List.of();
    /**
     * All schematic entries, air included, in schematic order, so that positions which should be
     * empty are cleared too.
     */
    private transient List<SchematicBlock> demolitionOrder = List.of();
    private transient Map<BlockPos, SchematicBlock> cachedBlockIndex = Map.of();
    private transient Map<BlockPos, SchematicBlockEntity> cachedBlockEntities = Map.of();
    /**
     * Schematic-relative positions of every stair block, used to put stairs back into their saved
     * shape after nearby placements change them.
     */
    private transient Map<BlockPos, SchematicBlock> cachedStairIndex = Map.of();
    private transient List<SchematicEntity> entityBuildOrder = List.of();

    /**
     * Places the default origin two blocks in front of the block above the cannon. For example, a
     * cannon at (0, 64, 0) facing north gets origin (0, 65, -2), and its initial yaw points the
     * same way.
     */
    public BuildCannonBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.BUILD_CANNON.get(), pos, state);
        Direction facing = state.hasProperty(BuildCannonBlock.FACING) ? state.getValue(BuildCannonBlock.FACING) : Direction.NORTH;
        this.placementOrigin = pos.above().relative(facing, 2);
        this.aimYawDegrees = directionYaw(facing);
        this.aimPitchDegrees = 0.0F;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.jalrilix.build_cannon");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new BuildCannonMenu(containerId, inventory, this);
    }

    /**
     * Ticker entry point, handled in a fixed order: shots in flight, the running flag, demolition,
     * the launch timer, then firing. Returning early while shots are in flight keeps fire cycles
     * from overlapping.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BuildCannonBlockEntity cannon) {
        if (level.isClientSide()) {
            return;
        }
        // Treats a shot as lost once 61 consecutive ticks pass without a report, clearing the
        // count so the machine can continue after one more interval.
        if (cannon.shotsInFlight > 0) {
            cannon.shotWatchdog++;
            if (cannon.shotWatchdog > 60) {
                cannon.shotsInFlight = 0;
                cannon.shotWatchdog = 0;
                cannon.nextLaunchGameTime = level.getGameTime() + cannon.fireIntervalTicks();
                cannon.status = STATUS_IDLE;
                cannon.statusDetail = "Shot reset";
                cannon.sync();
            }
            return;
        }
        if (!cannon.running) {
            return;
        }
        // While the demolition upgrade is installed, obstruction clearing runs to the end before
        // any block is fired; each tick handles at most one removal.
        if (cannon.demolitionUpgradeInstalled()) {
            SchematicData schematic = cannon.ensureSchematic((ServerLevel) level);
            if (schematic == null) {
                cannon.running = false;
                cannon.status = STATUS_INVALID_BLUEPRINT;
                cannon.sync();
                return;
            }
            if (cannon.demolitionIndex < cannon.demolitionOrder.size()) {
                cannon.runDemolitionPass((ServerLevel) level, schematic);
                return;
            }
        }
        long gameTime = level.getGameTime();
        // The first tick after the timer is cleared only schedules the next launch, which gives an
        // interval of delay after start, slot changes and demolition.
        if (cannon.nextLaunchGameTime < 0L) {
            cannon.nextLaunchGameTime = gameTime + cannon.fireIntervalTicks();
            return;
        }
        // Between shots the barrel turns toward the next unfinished target, so it is already aimed
        // when it fires.
        if (gameTime < cannon.nextLaunchGameTime) {
            cannon.preAimNextTarget((ServerLevel) level);
            return;
        }
        cannon.nextLaunchGameTime = gameTime + cannon.fireIntervalTicks();
        cannon.fireCycle((ServerLevel) level);
    }

    /**
     * Walks demolitionOrder from demolitionIndex and removes at most one block per call. A
     * position that should be air is cleared unless it is already air or a bare fluid source. A
     * position that should hold a block is cleared only when its current block is neither
     * matching, air, replaceable nor a stair that can be corrected. When the cannon itself, a
     * storage neighbour or an unbreakable block is in the way, the pass stops with STATUS_BLOCKED
     * and the same entry is tried again on the next tick.
     */
    private void runDemolitionPass(ServerLevel level, SchematicData schematic) {
        int scanned = 0;
        // Post-increment lets exactly DEMOLITION_SCAN_BUDGET entries be checked before the loop
        // gives up for this tick.
        while (demolitionIndex < demolitionOrder.size() && scanned++ < DEMOLITION_SCAN_BUDGET) {
            SchematicBlock block = demolitionOrder.get(demolitionIndex);
            BlockState required = transformedStateInstance(schematic, block);
            BlockPos target = transformedWorldPos(schematic, block);
            BlockState current = level.getBlockState(target);
            boolean expectsAir = required.isAir();
            if (expectsAir) {
                // A plain fluid source is what removing a block leaves behind: nothing to clear.
                if (current.isAir() || current.equals(level.getFluidState(target).createLegacyBlock())) {
                    demolitionIndex++;
                    continue;
                }
                // The cannon and its storage positions are skipped silently when they only need to
                // become air, but they block the pass when a different block is required there.
                if (isProtectedDemolitionTarget(target)) {
                    demolitionIndex++;
                    continue;
                }
            } else if (SchematicStateMatcher.matches(current, required) || current.isAir() || current.canBeReplaced()) {
                demolitionIndex++;
                continue;
            } else if (repairExistingStairState(level, target, current, required)) {
                demolitionIndex++;
                continue;
            } else if (isProtectedDemolitionTarget(target)) {
                status = STATUS_BLOCKED;
                statusDetail = target.getX() + ", " + target.getY() + ", " + target.getZ();
                sync();
                return;
            }
            // A negative destroy speed marks an unbreakable block, so the pass stops here instead
            // of removing it.
            if (current.getDestroySpeed(level, target) < 0.0F) {
                status = STATUS_BLOCKED;
                statusDetail = target.getX() + ", " + target.getY() + ", " + target.getZ();
                sync();
                return;
            }
            aimBarrelAt(level, target);
            BlockState replacement = level.getFluidState(target).createLegacyBlock();
            // Removes the block without drops, leaving any fluid behind
            boolean destroyed = level.setBlock(target, replacement, 291);
            if (!destroyed && !level.getBlockState(target).isAir()) {
                status = STATUS_BLOCKED;
                statusDetail = target.getX() + ", " + target.getY() + ", " + target.getZ();
                sync();
                return;
            }
            level.sendParticles(ParticleTypes.SMOKE, target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D,
                    6, 0.22D, 0.22D, 0.22D, 0.025D);
            level.playSound(null, target, SoundEvents.NETHERITE_BLOCK_BREAK, SoundSource.BLOCKS, 0.75F,
                    0.82F + level.getRandom().nextFloat() * 0.12F);
            // After one removal the method returns at once and clears the launch timer, so
            // building waits a full interval after the last demolition.
            BuildCannonBlock.triggerRecoil(level, worldPosition, level.getBlockState(worldPosition));
            demolitionIndex++;
            nextLaunchGameTime = -1L;
            status = STATUS_DEMOLISHING;
            statusDetail = target.getX() + ", " + target.getY() + ", " + target.getZ();
            sync();
            return;
        }
        // Once every entry is handled, stair shapes disturbed by removals are corrected and
        // building is scheduled.
        if (demolitionIndex >= demolitionOrder.size()) {
            restoreAllExactStairStates(level, schematic);
            nextLaunchGameTime = -1L;
            status = STATUS_BUILDING;
            statusDetail = "";
            sync();
        } else if (status != STATUS_DEMOLISHING) {
            status = STATUS_DEMOLISHING;
            statusDetail = "Scanning obstructions";
            sync();
        }
    }

    /**
     * True for the cannon's own position and the eight storage positions around it.
     */
    private boolean isProtectedDemolitionTarget(BlockPos target) {
        if (target.equals(worldPosition)) {
            return true;
        }
        for (BlockPos storage : adjacentStoragePositions()) {
            if (target.equals(storage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Launches up to blocksPerCycle projectiles, walking buildOrder from buildIndex. Entries that
     * are already correct, only needed a stair shape fix, or have no item form are passed over
     * without costing a shot. A blocked target or a missing material stops the cycle without
     * advancing, so the same entry is retried next cycle. When every block is done and no shot is
     * in flight, the unused shot budget goes to entity placement.
     */
    private void fireCycle(ServerLevel level) {
        int shotsToLaunch = blocksPerCycle();
        int launched = 0;
        SchematicData schematic = ensureSchematic(level);
        if (schematic == null) {
            running = false;
            status = STATUS_INVALID_BLUEPRINT;
            sync();
            return;
        }

        while (launched < shotsToLaunch && buildIndex < buildOrder.size()) {
            SchematicBlock schematicBlock = buildOrder.get(buildIndex);
            BlockState original = schematic.palette().get(schematicBlock.paletteIndex());
            SchematicBlock partner = SchematicPlacementUnits.validPartner(schematic, cachedBlockIndex, schematicBlock);
            // The secondary half of a two-block placement unit is never handled on its own; it is
            // placed together with its primary.
            if (partner != null && SchematicPlacementUnits.isSecondary(original)) {
                buildIndex++;
                continue;
            }
            BlockState required = transformedStateInstance(schematic, schematicBlock);
            BlockPos target = transformedWorldPos(schematic, schematicBlock);
            BlockState current = level.getBlockState(target);
            // Both halves of a unit are checked together: when both already match only their
            // block-entity data is applied, and when exactly one matches the unit is completed in
            // place by placePlacementUnit with no projectile and no item taken.
            if (partner != null) {
                BlockState partnerRequired = transformedStateInstance(schematic, partner);
                BlockPos partnerTarget = transformedWorldPos(schematic, partner);
                BlockState partnerCurrent = level.getBlockState(partnerTarget);
                boolean mainCorrect = SchematicStateMatcher.matches(current, required);
                boolean partnerCorrect = SchematicStateMatcher.matches(partnerCurrent, partnerRequired);
                if (mainCorrect && partnerCorrect) {
                    if (applyBlockEntityData(level, schematic, schematicBlock)
                            && applyBlockEntityData(level, schematic, partner)) {
                        buildIndex++;
                        continue;
                    }
                    setBlocked(target);
                    return;
                }
                // A stair that has the right block but the wrong shape is corrected in place, and
                // the match is checked again afterwards.
                if (repairExistingStairState(level, target, current, required)) {
                    current = level.getBlockState(target);
                    mainCorrect = SchematicStateMatcher.matches(current, required);
                }
                if (repairExistingStairState(level, partnerTarget, partnerCurrent, partnerRequired)) {
                    partnerCurrent = level.getBlockState(partnerTarget);
                    partnerCorrect = SchematicStateMatcher.matches(partnerCurrent, partnerRequired);
                }
                if (mainCorrect && partnerCorrect) {
                    buildIndex++;
                    continue;
                }
                if (!canReplaceOrMatch(current, required)) {
                    setBlocked(target);
                    return;
                }
                if (!canReplaceOrMatch(partnerCurrent, partnerRequired)) {
                    setBlocked(partnerTarget);
                    return;
                }
                if (mainCorrect || partnerCorrect) {
                    if (!placePlacementUnit(level, schematic, schematicBlock, partner)) {
                        setBlocked(mainCorrect ? partnerTarget : target);
                        return;
                    }
                    buildIndex++;
                    continue;
                }
            } else {
                if (SchematicStateMatcher.matches(current, required)) {
                    if (!applyBlockEntityData(level, schematic, schematicBlock)) {
                        setBlocked(target);
                        return;
                    }
                    buildIndex++;
                    continue;
                }
                if (repairExistingStairState(level, target, current, required)) {
                    buildIndex++;
                    continue;
                }
                if (!canReplaceOrMatch(current, required)) {
                    setBlocked(target);
                    return;
                }
            }
            // Blocks whose item form is air cannot be paid for or fired, so they are passed over.
            Item requiredItem = required.getBlock().asItem();
            if (requiredItem == Items.AIR) {
                buildIndex++;
                continue;
            }
            // Exactly one item is taken per shot; on failure buildIndex stays put and the status
            // names the missing block.
            if (!consumeNearbyItem(level, requiredItem)) {
                status = STATUS_MISSING_MATERIAL;
                statusDetail = required.getBlock().getName().getString();
                sync();
                return;
            }

            // Puts the muzzle on the barrel's axis. At pitch 0 facing north it lands 0.98 blocks
            // north of the pivot at the pivot's height; a positive pitch moves it up by sin(pitch)
            // × 0.98.
            AimSolution aim = aimBarrelAt(level, target);
            double yawRadians = Math.toRadians(aim.yawDegrees());
            double pitchRadians = Math.toRadians(aim.pitchDegrees());
            double horizontalReach = Math.cos(pitchRadians) * MUZZLE_REACH;
            double verticalReach = Math.sin(pitchRadians) * MUZZLE_REACH;
            Vec3 muzzle = Vec3.atCenterOf(worldPosition).add(
                    Math.sin(yawRadians) * horizontalReach,
                    BARREL_PIVOT_Y_OFFSET + verticalReach,
                    -Math.cos(yawRadians) * horizontalReach);
            // The projectile carries the index of the entry it was fired for, which
            // placeProjectileTarget checks and onProjectileFinished uses to rewind on failure.
            int shotBuildIndex = buildIndex;
            BuildProjectileEntity projectile = BuildProjectileEntity.create(level, worldPosition, muzzle, target, required, shotBuildIndex);
            // If the spawn is refused, the item taken for it is dropped above the cannon and the
            // cycle ends with buildIndex unchanged.
            if (!level.addFreshEntity(projectile)) {
                Block.popResource(level, worldPosition.above(), new ItemStack(requiredItem));
                status = STATUS_IDLE;
                statusDetail = "Could not fire block";
                sync();
                return;
            }
            level.playSound(null, worldPosition, SoundEvents.DISPENSER_DISPENSE, SoundSource.BLOCKS, 0.72F,
                    0.88F + level.getRandom().nextFloat() * 0.12F);
            level.playSound(null, worldPosition, SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.BLOCKS, 0.34F,
                    0.72F + level.getRandom().nextFloat() * 0.08F);
            level.playSound(null, worldPosition, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 0.38F,
                    0.68F + level.getRandom().nextFloat() * 0.1F);
            BuildCannonBlock.triggerRecoil(level, worldPosition, level.getBlockState(worldPosition));
            level.sendParticles(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 3, 0.05D, 0.05D, 0.05D, 0.01D);
            buildIndex++;
            shotsInFlight++;
            launched++;
            shotWatchdog = 0;
            status = STATUS_BUILDING;
            statusDetail = "";
            setChanged();
        }
        // With shots still in flight, completion is left to onProjectileFinished once the last
        // shot reports back.
        if (shotsInFlight > 0) {
            sync();
            return;
        }
        if (buildIndex >= buildOrder.size()) {
            restoreAllExactStairStates(level, schematic);
            // At least one entity placement is allowed even when every shot of this cycle was
            // used. For example, with 3 shots per cycle and none launched, up to 3 entities are
            // placed.
            int remaining = Math.max(1, shotsToLaunch - launched);
            buildEntityCycle(level, schematic, remaining);
            if (entityBuildIndex >= entityBuildOrder.size() && shotsInFlight == 0) {
                running = false;
                status = STATUS_COMPLETE;
                statusDetail = "";
                sync();
            }
        }
    }

    /**
     * Aims at the first entry from buildIndex whose block, or whole placement unit, does not yet
     * match, without advancing the cursor; once all blocks match it aims at the next entity
     * position.
     */
    private void preAimNextTarget(ServerLevel level) {
        SchematicData schematic = ensureSchematic(level);
        if (schematic == null) {
            return;
        }
        for (int index = buildIndex; index < buildOrder.size(); index++) {
            SchematicBlock schematicBlock = buildOrder.get(index);
            BlockState original = schematic.palette().get(schematicBlock.paletteIndex());
            SchematicBlock partner = SchematicPlacementUnits.validPartner(schematic, cachedBlockIndex, schematicBlock);
            if (partner != null && SchematicPlacementUnits.isSecondary(original)) {
                continue;
            }
            BlockState required = transformedStateInstance(schematic, schematicBlock);
            BlockPos target = transformedWorldPos(schematic, schematicBlock);
            boolean complete = SchematicStateMatcher.matches(level.getBlockState(target), required);
            if (partner != null) {
                BlockState partnerRequired = transformedStateInstance(schematic, partner);
                BlockPos partnerTarget = transformedWorldPos(schematic, partner);
                complete = complete && SchematicStateMatcher.matches(level.getBlockState(partnerTarget), partnerRequired);
            }
            if (!complete) {
                aimBarrelAt(level, target);
                return;
            }
        }
        if (entityBuildIndex < entityBuildOrder.size()) {
            Vec3 target = transformedEntityWorldPos(schematic, entityBuildOrder.get(entityBuildIndex));
            aimBarrelAt(level, BlockPos.containing(target));
        }
    }

    /**
     * Yaw comes from atan2(dx, -dz), so a target due north gives 0° and one due east gives 90°,
     * the same convention as directionYaw. Pitch is clamped to ±55°, and the horizontal distance
     * has a floor of 0.001 so a target straight above still gives a finite angle. The block's
     * PITCH property is rewritten only when its step index changes, and the block entity is synced
     * only when an angle moves by more than 0.05°.
     */
    private AimSolution aimBarrelAt(ServerLevel level, BlockPos target) {
        Vec3 pivot = Vec3.atCenterOf(worldPosition).add(0.0D, BARREL_PIVOT_Y_OFFSET, 0.0D);
        Vec3 targetCenter = Vec3.atCenterOf(target);
        double dx = targetCenter.x - pivot.x;
        double dz = targetCenter.z - pivot.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double vertical = targetCenter.y - pivot.y;
        float yaw = (float) Math.toDegrees(Math.atan2(dx, -dz));
        float pitch = (float) Math.max(-55.0D, Math.min(55.0D, Math.toDegrees(Math.atan2(vertical, Math.max(0.001D, horizontal)))));
        int pitchIndex = nearestPitchIndex(pitch);
        boolean aimChanged = Math.abs(aimYawDegrees - yaw) > 0.05F || Math.abs(aimPitchDegrees - pitch) > 0.05F;
        aimYawDegrees = yaw;
        aimPitchDegrees = pitch;
        BlockState state = level.getBlockState(worldPosition);
        if (state.hasProperty(BuildCannonBlock.PITCH) && state.getValue(BuildCannonBlock.PITCH) != pitchIndex) {
            level.setBlock(worldPosition, state.setValue(BuildCannonBlock.PITCH, pitchIndex), Block.UPDATE_ALL);
        }
        if (aimChanged) {
            sync();
        }
        return new AimSolution(yaw, pitch);
    }

    /**
     * Maps an angle onto five steps of 22.5° after clamping it to ±45°. For example, 30° gives
     * round(75 / 22.5) = 3, while -55° clamps to -45° and gives 0.
     */
    private static int nearestPitchIndex(double degrees) {
        double clamped = Math.max(-45.0D, Math.min(45.0D, degrees));
        int index = (int) Math.round((clamped + 45.0D) / 22.5D);
        return Math.max(0, Math.min(4, index));
    }

    /**
     * Yaw matching a horizontal facing; north and any vertical direction give 0.
     */
    private static float directionYaw(Direction direction) {
        return switch (direction) {
            case EAST -> 90.0F;
            case SOUTH -> 180.0F;
            case WEST -> -90.0F;
            default -> 0.0F;
        };
    }

    private record AimSolution(float yawDegrees, float pitchDegrees) {
    }

    /**
     * A target accepts placement when it already matches or holds air or a replaceable block.
     */
    private boolean canReplaceOrMatch(BlockState current, BlockState required) {
        return SchematicStateMatcher.matches(current, required) || current.isAir() || current.canBeReplaced();
    }

    private void setBlocked(BlockPos target) {
        status = STATUS_BLOCKED;
        statusDetail = target.getX() + ", " + target.getY() + ", " + target.getZ();
        sync();
    }

    /**
     * Applies rotation and mirroring to the schematic-relative position, then offsets the result
     * from placementOrigin.
     */
    private BlockPos transformedWorldPos(SchematicData schematic, SchematicBlock block) {
        return placementOrigin.offset(SchematicTransform.transformRelative(
                schematic,
                block.relativePos(),
                rotationQuarterTurns,
                mirrorX,
                mirrorZ
        ));
    }

    /**
     * Validates a landing projectile before anything is placed: the shot index must still point
     * into the current buildOrder at a primary entry, and the position and state it carries must
     * equal what the current transform now gives for that entry. Any change to the schematic or
     * transform since the launch therefore makes this return false.
     */
    public boolean placeProjectileTarget(ServerLevel level, BlockPos target, BlockState required, int shotBuildIndex) {
        SchematicData schematic = ensureSchematic(level);
        if (schematic == null || shotBuildIndex < 0 || shotBuildIndex >= buildOrder.size()) {
            return false;
        }

        SchematicBlock schematicBlock = buildOrder.get(shotBuildIndex);
        BlockState original = schematic.palette().get(schematicBlock.paletteIndex());
        if (SchematicPlacementUnits.isSecondary(original)
                && SchematicPlacementUnits.validPartner(schematic, cachedBlockIndex, schematicBlock) != null) {
            return false;
        }

        BlockPos expectedTarget = transformedWorldPos(schematic, schematicBlock);
        BlockState expectedState = transformedStateInstance(schematic, schematicBlock);
        if (!expectedTarget.equals(target) || !expectedState.equals(required)) {
            return false;
        }

        SchematicBlock partner = SchematicPlacementUnits.validPartner(schematic, cachedBlockIndex, schematicBlock);
        return placePlacementUnit(level, schematic, schematicBlock, partner);
    }

    /**
     * Places one block or a two-block unit as a whole. Every position must accept placement before
     * any is changed; a failed setBlock or a state that no longer matches after the stair fix
     * rolls the unit back to its earlier states. A pair is set with client updates only and gets
     * neighbour updates once both halves exist, so no update runs while only one half is in the
     * world. Block-entity data is applied last, and a failure there returns false without
     * rollback.
     */
    private boolean placePlacementUnit(
            ServerLevel level,
            SchematicData schematic,
            SchematicBlock primary,
            @Nullable SchematicBlock partner
    ) {
        List<SchematicBlock> unit = partner == null ? List.of(primary) : List.of(primary, partner);
        List<BlockPos> positions = new ArrayList<>(unit.size());
        List<BlockState> requiredStates = new ArrayList<>(unit.size());
        List<BlockState> previousStates = new ArrayList<>(unit.size());
        for (SchematicBlock block : unit) {
            BlockPos pos = transformedWorldPos(schematic, block);
            BlockState required = transformedStateInstance(schematic, block);
            BlockState current = level.getBlockState(pos);
            if (!canReplaceOrMatch(current, required)) {
                return false;
            }
            positions.add(pos);
            requiredStates.add(required);
            previousStates.add(current);
        }

        int placementFlags = partner == null
                ? Block.UPDATE_ALL
                : Block.UPDATE_CLIENTS;
        for (int i = 0; i < positions.size(); i++) {
            // Positions that already match are not set again, so only the missing half of a partly
            // built unit changes.
            if (!SchematicStateMatcher.matches(previousStates.get(i), requiredStates.get(i))
                    && !level.setBlock(positions.get(i), requiredStates.get(i), placementFlags)) {
                rollbackPlacement(level, positions, previousStates, i);
                return false;
            }
        }
        if (partner != null) {
            for (int i = 0; i < positions.size(); i++) {
                level.updateNeighborsAt(positions.get(i), requiredStates.get(i).getBlock());
            }
        }
        restoreExactStairStates(level, schematic, unit);
        for (int i = 0; i < positions.size(); i++) {
            if (!SchematicStateMatcher.matches(level.getBlockState(positions.get(i)), requiredStates.get(i))) {
                rollbackPlacement(level, positions, previousStates, positions.size());
                return false;
            }
        }
        for (SchematicBlock block : unit) {
            if (!applyBlockEntityData(level, schematic, block)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Placing a block can reshape adjacent stairs, so each stair at a changed position or one of
     * its six neighbours, in schematic-relative coordinates, is set back to its saved state. Only
     * stairs that already hold the right block with a different state are touched; missing or
     * foreign blocks are left alone.
     */
    private void restoreExactStairStates(ServerLevel level, SchematicData schematic, List<SchematicBlock> changedUnit) {
        if (cachedStairIndex.isEmpty()) {
            return;
        }
        Set<BlockPos> candidates = new HashSet<>();
        for (SchematicBlock changed : changedUnit) {
            BlockPos rel = changed.relativePos();
            candidates.add(rel);
            candidates.add(rel.north());
            candidates.add(rel.south());
            candidates.add(rel.west());
            candidates.add(rel.east());
            candidates.add(rel.above());
            candidates.add(rel.below());
        }
        for (BlockPos rel : candidates) {
            SchematicBlock stair = cachedStairIndex.get(rel);
            if (stair == null) {
                continue;
            }
            BlockPos worldPos = transformedWorldPos(schematic, stair);
            BlockState required = transformedStateInstance(schematic, stair);
            BlockState current = level.getBlockState(worldPos);
            if (current.getBlock() == required.getBlock() && !current.equals(required)) {
                level.setBlock(worldPos, required, EXACT_STAIR_UPDATE_FLAGS);
            }
        }
    }

    /**
     * Same correction as restoreExactStairStates but for every stair in the schematic; it runs
     * when demolition or the block phase ends.
     */
    private void restoreAllExactStairStates(ServerLevel level, SchematicData schematic) {
        if (cachedStairIndex.isEmpty()) {
            return;
        }
        for (SchematicBlock stair : cachedStairIndex.values()) {
            BlockPos worldPos = transformedWorldPos(schematic, stair);
            BlockState required = transformedStateInstance(schematic, stair);
            BlockState current = level.getBlockState(worldPos);
            if (current.getBlock() == required.getBlock() && !current.equals(required)) {
                level.setBlock(worldPos, required, EXACT_STAIR_UPDATE_FLAGS);
            }
        }
    }

    /**
     * Returns true only when a stair of the right block but wrong state was rewritten and now
     * matches; any other block, a different block or an already equal state gives false without
     * touching the world.
     */
    private boolean repairExistingStairState(ServerLevel level, BlockPos pos, BlockState current, BlockState required) {
        if (!(required.getBlock() instanceof StairBlock) || current.getBlock() != required.getBlock() || current.equals(required)) {
            return false;
        }
        level.setBlock(pos, required, EXACT_STAIR_UPDATE_FLAGS);
        return SchematicStateMatcher.matches(level.getBlockState(pos), required);
    }

    /**
     * Restores the first attemptedCount positions in reverse order, then sends neighbour updates
     * only after all of them are back. For example, a failure at index 1 of a pair passes 1 and
     * restores only index 0.
     */
    private void rollbackPlacement(ServerLevel level, List<BlockPos> positions, List<BlockState> previousStates, int attemptedCount) {
        int count = Math.min(attemptedCount, positions.size());
        for (int i = count - 1; i >= 0; i--) {
            level.setBlock(positions.get(i), previousStates.get(i), Block.UPDATE_CLIENTS);
        }
        for (int i = 0; i < count; i++) {
            level.updateNeighborsAt(positions.get(i), previousStates.get(i).getBlock());
        }
    }

    /**
     * A block without saved data counts as done. Saved data with no block entity at the target, or
     * data that throws while loading, returns false, which callers report as a blocked target.
     */
    private boolean applyBlockEntityData(ServerLevel level, SchematicData schematic, SchematicBlock block) {
        SchematicBlockEntity saved = cachedBlockEntities.get(block.relativePos());
        if (saved == null) {
            return true;
        }
        BlockPos worldPos = transformedWorldPos(schematic, block);
        BlockEntity blockEntity = level.getBlockEntity(worldPos);
        if (blockEntity == null) {
            return false;
        }
        try {
            blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved.data()));
            blockEntity.setChanged();
            BlockState state = level.getBlockState(worldPos);
            level.sendBlockUpdated(worldPos, state, state, Block.UPDATE_CLIENTS);
            return true;
        } catch (RuntimeException exception) {
            Jalrilix.LOGGER.warn("Could not restore schematic block-entity data at {} for {}", worldPos, blockEntity.getType(), exception);
            return false;
        }
    }

    /**
     * Places up to placementBudget entities from entityBuildOrder. An entity that already exists
     * at its spot has its saved data applied again at no cost; a new one first needs every cost
     * stack available, then pays all of them. If restoring fails, the costs just paid are dropped
     * above the cannon and the phase stops as blocked.
     */
    private void buildEntityCycle(ServerLevel level, SchematicData schematic, int placementBudget) {
        int placed = 0;
        while (placed < placementBudget && entityBuildIndex < entityBuildOrder.size()) {
            SchematicEntity saved = entityBuildOrder.get(entityBuildIndex);
            Entity existing = findMatchingEntity(level, schematic, saved);
            List<ItemStack> costs = entityMaterialCosts(level, saved);
            if (existing == null && !hasNearbyStacks(level, costs)) {
                status = STATUS_MISSING_MATERIAL;
                statusDetail = entityDisplayName(saved);
                sync();
                return;
            }
            if (existing == null) {
                for (ItemStack cost : costs) {
                    consumeNearbyStack(level, cost);
                }
            }
            if (!restoreEntity(level, schematic, saved, existing)) {
                if (existing == null) {
                    for (ItemStack cost : costs) {
                        Block.popResource(level, worldPosition.above(), cost.copy());
                    }
                }
                status = STATUS_BLOCKED;
                statusDetail = "Could not place " + entityDisplayName(saved);
                sync();
                return;
            }
            entityBuildIndex++;
            placed++;
            status = STATUS_BUILDING;
            statusDetail = "";
            setChanged();
        }
    }

    @Nullable
    private Entity findMatchingEntity(ServerLevel level, SchematicData schematic, SchematicEntity saved) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(saved.entityTypeId())).orElse(null);
        if (type == null) {
            return null;
        }
        if (saved.hangingAnchorRelative() != null && saved.hangingFacing() != null) {
            BlockPos anchor = placementOrigin.offset(SchematicTransform.transformRelative(
                    schematic, saved.hangingAnchorRelative(), rotationQuarterTurns, mirrorX, mirrorZ));
            Direction facing = SchematicTransform.transformDirection(saved.hangingFacing(), rotationQuarterTurns, mirrorX, mirrorZ);
            AABB box = new AABB(anchor).inflate(1.25D);
            for (ItemFrame frame : level.getEntitiesOfClass(ItemFrame.class, box)) {
                if (frame.getType() == type && frame.getPos().equals(anchor) && frame.getDirection() == facing) {
                    return frame;
                }
            }
            return null;
        }

        Vec3 target = transformedEntityWorldPos(schematic, saved);
        AABB box = new AABB(target.x - 0.18D, target.y - 0.18D, target.z - 0.18D,
                target.x + 0.18D, target.y + 0.18D, target.z + 0.18D);
        for (ArmorStand stand : level.getEntitiesOfClass(ArmorStand.class, box)) {
            if (stand.getType() == type && stand.position().distanceToSqr(target) < 0.08D) {
                return stand;
            }
        }
        return null;
    }

    /**
     * Overwrites the saved position and rotation with transformed values before loading, and for
     * hanging entities also the anchor tile and facing, whose yaw is taken from the facing. The
     * UUID is removed so a new entity keeps the one it was created with and an existing entity
     * keeps its own identity. An existing entity is updated in place and never added again.
     */
    private boolean restoreEntity(ServerLevel level, SchematicData schematic, SchematicEntity saved, @Nullable Entity existing) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.parse(saved.entityTypeId())).orElse(null);
        if (type == null) {
            return false;
        }
        Entity entity = existing != null ? existing : type.create(level, EntitySpawnReason.LOAD);
        if (entity == null) {
            return false;
        }
        Vec3 target = transformedEntityWorldPos(schematic, saved);
        CompoundTag tag = saved.data();
        tag.remove("UUID");
        tag.put("Pos", doubleList(target.x, target.y, target.z));
        float transformedYaw = transformYaw(saved.yaw());
        tag.put("Rotation", floatList(transformedYaw, saved.pitch()));
        if (saved.hangingAnchorRelative() != null && saved.hangingFacing() != null) {
            BlockPos anchor = placementOrigin.offset(SchematicTransform.transformRelative(
                    schematic, saved.hangingAnchorRelative(), rotationQuarterTurns, mirrorX, mirrorZ));
            Direction facing = SchematicTransform.transformDirection(saved.hangingFacing(), rotationQuarterTurns, mirrorX, mirrorZ);
            tag.putInt("TileX", anchor.getX());
            tag.putInt("TileY", anchor.getY());
            tag.putInt("TileZ", anchor.getZ());
            tag.putByte("Facing", (byte) facing.get3DDataValue());
            tag.put("Rotation", floatList(facing.toYRot(), 0.0F));
        }
        try {
            entity.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag));
            // Position and, for non-hanging entities, rotation are set again after loading so the
            // transformed values apply even if loading changed them.
            entity.setPos(target.x, target.y, target.z);
            if (saved.hangingAnchorRelative() == null) {
                entity.setYRot(transformedYaw);
                entity.setXRot(saved.pitch());
            }
            if (existing != null) {
                return true;
            }
            return level.addFreshEntity(entity);
        } catch (RuntimeException exception) {
            Jalrilix.LOGGER.warn("Could not restore schematic entity {} at {}, {}, {}", saved.entityTypeId(),
                    target.x, target.y, target.z, exception);
            if (existing == null) {
                entity.discard();
            }
            return false;
        }
    }

    private Vec3 transformedEntityWorldPos(SchematicData schematic, SchematicEntity saved) {
        Vec3 relative = SchematicTransform.transformRelative(schematic, saved.relativeX(), saved.relativeY(), saved.relativeZ(),
                rotationQuarterTurns, mirrorX, mirrorZ);
        return new Vec3(placementOrigin.getX() + relative.x, placementOrigin.getY() + relative.y, placementOrigin.getZ() + relative.z);
    }

    /**
     * Mirroring across x negates yaw, mirroring across z turns it into 180 − yaw, then 90° per
     * quarter turn is added and the result is wrapped to [-180, 180). For example, yaw 30 with
     * mirrorZ and two turns gives 150 + 180 = 330, which wraps to -30.
     */
    private float transformYaw(float yaw) {
        float transformed = yaw;
        if (mirrorX) {
            transformed = -transformed;
        }
        if (mirrorZ) {
            transformed = 180.0F - transformed;
        }
        transformed += (rotationQuarterTurns & 3) * 90.0F;
        return Mth.wrapDegrees(transformed);
    }

    private static ListTag doubleList(double x, double y, double z) {
        ListTag list = new ListTag();
        list.add(DoubleTag.valueOf(x));
        list.add(DoubleTag.valueOf(y));
        list.add(DoubleTag.valueOf(z));
        return list;
    }

    private static ListTag floatList(float yaw, float pitch) {
        ListTag list = new ListTag();
        list.add(FloatTag.valueOf(yaw));
        list.add(FloatTag.valueOf(pitch));
        return list;
    }

    /**
     * Costs are the entity's own item plus what it carries: held and worn items for an armor
     * stand, one copy of the framed item for a frame. Any other entity type costs nothing, so
     * hasNearbyStacks accepts it at once.
     */
    private List<ItemStack> entityMaterialCosts(ServerLevel level, SchematicEntity saved) {
        List<ItemStack> costs = new ArrayList<>();
        switch (saved.entityTypeId()) {
            case "minecraft:armor_stand" -> costs.add(new ItemStack(Items.ARMOR_STAND));
            case "minecraft:item_frame" -> costs.add(new ItemStack(Items.ITEM_FRAME));
            case "minecraft:glow_item_frame" -> costs.add(new ItemStack(Items.GLOW_ITEM_FRAME));
            default -> {
                return List.of();
            }
        }
        CompoundTag data = saved.data();
        if ("minecraft:armor_stand".equals(saved.entityTypeId())) {
            // The list keys and the equipment compound are both read, so stands saved in either
            // layout are charged for their gear.
            collectSavedStacks(level, data.getListOrEmpty("HandItems"), costs);
            collectSavedStacks(level, data.getListOrEmpty("ArmorItems"), costs);
            // The current data format keeps the equipment in one compound by slot.
            CompoundTag equipment = data.getCompoundOrEmpty("equipment");
            ListTag worn = new ListTag();
            equipment.keySet().forEach(slot -> worn.add(equipment.getCompoundOrEmpty(slot)));
            collectSavedStacks(level, worn, costs);
        } else if ("minecraft:item_frame".equals(saved.entityTypeId()) || "minecraft:glow_item_frame".equals(saved.entityTypeId())) {
            if (data.getCompound("Item").isPresent()) {
                ItemStack framed = readSavedItemStack(level, data.getCompoundOrEmpty("Item"));
                if (!framed.isEmpty()) {
                    ItemStack required = framed.copy();
                    required.setCount(1);
                    costs.add(required);
                }
            }
        }
        return mergeCosts(costs);
    }

    /**
     * A missing or unreadable item tag gives an empty stack, which the callers skip.
     */
    private static ItemStack readSavedItemStack(ServerLevel level, CompoundTag tag) {
        return TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), tag)
                .read(ItemStack.MAP_CODEC)
                .orElse(ItemStack.EMPTY);
    }

    private static void collectSavedStacks(ServerLevel level, ListTag list, List<ItemStack> out) {
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = readSavedItemStack(level, list.getCompoundOrEmpty(i));
            if (!stack.isEmpty()) {
                out.add(stack.copy());
            }
        }
    }

    /**
     * Combines stacks of the same item and components into one total so availability is checked
     * per item. For example, two saved iron ingots of one each become a single stack of 2; the
     * merged stacks are copies, so the input list is left unchanged.
     */
    private static List<ItemStack> mergeCosts(List<ItemStack> source) {
        List<ItemStack> merged = new ArrayList<>();
        outer:
        for (ItemStack stack : source) {
            if (stack.isEmpty()) {
                continue;
            }
            for (ItemStack existing : merged) {
                if (ItemStack.isSameItemSameComponents(existing, stack)) {
                    existing.grow(stack.getCount());
                    continue outer;
                }
            }
            merged.add(stack.copy());
        }
        return merged;
    }

    private boolean hasNearbyStacks(ServerLevel level, List<ItemStack> costs) {
        for (ItemStack required : costs) {
            if (countNearbyStack(level, required) < required.getCount()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sums matching stacks over all storage containers and stops early once the required count is
     * reached.
     */
    private int countNearbyStack(ServerLevel level, ItemStack required) {
        int found = 0;
        for (BlockPos pos : adjacentStoragePositions()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof Container container) {
                for (int slot = 0; slot < container.getContainerSize(); slot++) {
                    ItemStack stack = container.getItem(slot);
                    if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, required)) {
                        found += stack.getCount();
                        if (found >= required.getCount()) {
                            return found;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * Takes the required count across slots and containers, partially from each if needed, and
     * checks for completion after each container.
     */
    private boolean consumeNearbyStack(ServerLevel level, ItemStack required) {
        int remaining = required.getCount();
        for (BlockPos pos : adjacentStoragePositions()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof Container container) {
                for (int slot = 0; slot < container.getContainerSize() && remaining > 0; slot++) {
                    ItemStack stack = container.getItem(slot);
                    if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, required)) {
                        int take = Math.min(remaining, stack.getCount());
                        stack.shrink(take);
                        remaining -= take;
                        container.setChanged();
                    }
                }
                if (remaining <= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String entityDisplayName(SchematicEntity saved) {
        return switch (saved.entityTypeId()) {
            case "minecraft:armor_stand" -> "Armor Stand";
            case "minecraft:item_frame" -> "Item Frame";
            case "minecraft:glow_item_frame" -> "Glow Item Frame";
            default -> saved.entityTypeId();
        };
    }

    /**
     * Takes one item from the first matching slot, searching the storage positions in the order
     * adjacentStoragePositions returns them.
     */
    private boolean consumeNearbyItem(ServerLevel level, Item item) {
        for (BlockPos pos : adjacentStoragePositions()) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof Container container) {
                for (int slot = 0; slot < container.getContainerSize(); slot++) {
                    ItemStack stack = container.getItem(slot);
                    if (!stack.isEmpty() && stack.is(item)) {
                        stack.shrink(1);
                        container.setChanged();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The eight positions level with the cannon within STORAGE_RADIUS, row by row from negative z;
     * these same positions are protected from demolition.
     */
    private Iterable<BlockPos> adjacentStoragePositions() {
        List<BlockPos> positions = new ArrayList<>(8);
        for (int dz = -STORAGE_RADIUS; dz <= STORAGE_RADIUS; dz++) {
            for (int dx = -STORAGE_RADIUS; dx <= STORAGE_RADIUS; dx++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                positions.add(worldPosition.offset(dx, 0, dz));
            }
        }
        return positions;
    }

    @Nullable
    private SchematicData ensureSchematic(ServerLevel level) {
        ItemStack blueprint = items.get(BLUEPRINT_SLOT);
        if (!BlueprintItem.isBlueprint(blueprint)) {
            clearSchematicCache();
            return null;
        }
        String name = BlueprintItem.getSchematicName(blueprint);
        if (cachedSchematic != null && name.equals(cachedName)) {
            return cachedSchematic;
        }
        try {
            SchematicData sessionSchematic = ServerSchematicSessionCache.get(this, name);
            if (sessionSchematic != null) {
                cachedSchematic = sessionSchematic;
            } else {
                if (level.getServer().isDedicatedServer()) {
                    clearSchematicCache();
                    statusDetail = "Open Cannon UI to sync local schematic";
                    return null;
                }
                cachedSchematic = SchematicStorage.load(name, level.registryAccess().lookupOrThrow(Registries.BLOCK));
            }
            cachedName = name;
            cachedBlockIndex = SchematicPlacementUnits.indexBlocks(cachedSchematic);

            Map<BlockPos, SchematicBlockEntity> blockEntityIndex = new HashMap<>();
            for (SchematicBlockEntity blockEntity : cachedSchematic.blockEntities()) {
                blockEntityIndex.put(blockEntity.relativePos(), blockEntity);
            }
            cachedBlockEntities = Map.copyOf(blockEntityIndex);
            Map<BlockPos, SchematicBlock> stairIndex = new HashMap<>();
            for (SchematicBlock block : cachedSchematic.blocks()) {
                BlockState state = cachedSchematic.palette().get(block.paletteIndex());
                if (state.getBlock() instanceof StairBlock) {
                    stairIndex.put(block.relativePos(), block);
                }
            }
            cachedStairIndex = Map.copyOf(stairIndex);

            List<SchematicBlock> ordered = new ArrayList<>();
            for (SchematicBlock block : cachedSchematic.blocks()) {
                if (!cachedSchematic.palette().get(block.paletteIndex()).isAir()) {
                    ordered.add(block);
                }
            }
            ordered.sort(Comparator
                    .comparingInt((SchematicBlock b) -> b.relativePos().getY())
                    .thenComparingInt(b -> b.relativePos().getZ())
                    .thenComparingInt(b -> b.relativePos().getX()));
            buildOrder = List.copyOf(ordered);
            // Build progress survives a rebuild, clamped to the new size, while the demolition
            // scan always starts over.
            buildIndex = Math.min(buildIndex, buildOrder.size());
            demolitionOrder = cachedSchematic.blocks();
            demolitionIndex = 0;
            List<SchematicEntity> orderedEntities = new ArrayList<>(cachedSchematic.entities());
            orderedEntities.sort(Comparator
                    .comparingDouble(SchematicEntity::relativeY)
                    .thenComparingDouble(SchematicEntity::relativeZ)
                    .thenComparingDouble(SchematicEntity::relativeX));
            entityBuildOrder = List.copyOf(orderedEntities);
            entityBuildIndex = Math.min(entityBuildIndex, entityBuildOrder.size());
            return cachedSchematic;
        } catch (IOException exception) {
            clearSchematicCache();
            statusDetail = "Open Cannon UI to sync local schematic";
            return null;
        } catch (RuntimeException exception) {
            clearSchematicCache();
            statusDetail = exception.getMessage() == null ? "Schematic unavailable" : exception.getMessage();
            return null;
        }
    }

    /**
     * Rotates and mirrors the palette state of one entry with the current transform.
     */
    private BlockState transformedStateInstance(SchematicData schematic, SchematicBlock block) {
        return SchematicTransform.transformState(
                schematic.palette().get(block.paletteIndex()),
                rotationQuarterTurns,
                mirrorX,
                mirrorZ
        );
    }

    /**
     * Not blocked while running; it restores the default origin in front of the cannon and
     * discards all progress.
     */
    public void resetPlacementOrigin() {
        Direction facing = getBlockState().hasProperty(BuildCannonBlock.FACING)
                ? getBlockState().getValue(BuildCannonBlock.FACING)
                : Direction.NORTH;
        placementOrigin = worldPosition.above().relative(facing, 2);
        resetProgress();
        sync();
    }

    /**
     * Transform changes are refused while running or with shots in flight, because projectiles
     * already launched carry targets from the old transform.
     */
    public void move(int dx, int dy, int dz) {
        if (running || shotsInFlight > 0) {
            return;
        }
        placementOrigin = placementOrigin.offset(dx, dy, dz);
        resetProgress();
        sync();
    }

    public void rotateClockwise() {
        if (running || shotsInFlight > 0) {
            return;
        }
        // Masking with 3 keeps the value in 0..3, and adding 3 in the next method is one step
        // back. For example, 0 becomes 3.
        rotationQuarterTurns = (rotationQuarterTurns + 1) & 3;
        resetProgress();
        sync();
    }

    public void rotateCounterClockwise() {
        if (running || shotsInFlight > 0) {
            return;
        }
        rotationQuarterTurns = (rotationQuarterTurns + 3) & 3;
        resetProgress();
        sync();
    }

    public void toggleMirrorX() {
        if (running || shotsInFlight > 0) {
            return;
        }
        mirrorX = !mirrorX;
        resetProgress();
        sync();
    }

    public void toggleMirrorZ() {
        if (running || shotsInFlight > 0) {
            return;
        }
        mirrorZ = !mirrorZ;
        resetProgress();
        sync();
    }

    public void toggleMoveStep() {
        if (running || shotsInFlight != 0) {
            return;
        }
        moveStep = moveStep == 1 ? 5 : 1;
        sync();
    }

    /**
     * Starting needs a blueprint and schedules the first shot one interval ahead; pausing only
     * clears the flag and leaves shots in flight to land.
     */
    public void toggleRunning() {
        if (running) {
            running = false;
            status = STATUS_IDLE;
            statusDetail = "Paused";
        } else if (BlueprintItem.isBlueprint(items.get(BLUEPRINT_SLOT))) {
            running = true;
            nextLaunchGameTime = level == null ? -1L : level.getGameTime() + fireIntervalTicks();
            status = STATUS_BUILDING;
            statusDetail = "";
        } else {
            status = STATUS_INVALID_BLUEPRINT;
            statusDetail = "Insert a Blueprint";
        }
        sync();
    }

    /**
     * Called once per projectile result. A failure rewinds buildIndex to the failed entry, or to
     * the earliest failed one, so it is tried again. For example, with shots for 10, 11 and 12 in
     * flight and buildIndex at 13, a failure on 11 sets it to 11. When the last shot succeeds, the
     * build is marked complete only if every block and entity is done.
     */
    public void onProjectileFinished(int shotBuildIndex, BlockPos target, BlockState required, boolean success) {
        shotsInFlight = Math.max(0, shotsInFlight - 1);
        if (shotsInFlight == 0) {
            shotWatchdog = 0;
        }
        if (!success) {
            buildIndex = Math.min(buildIndex, Math.max(0, shotBuildIndex));
            status = STATUS_BLOCKED;
            statusDetail = target.getX() + ", " + target.getY() + ", " + target.getZ();
        } else if (shotsInFlight == 0) {
            if (level instanceof ServerLevel serverLevel && buildIndex >= buildOrder.size() && cachedSchematic != null) {
                restoreAllExactStairStates(serverLevel, cachedSchematic);
            }
            if (buildIndex >= buildOrder.size() && entityBuildIndex >= entityBuildOrder.size()) {
                running = false;
                status = STATUS_COMPLETE;
                statusDetail = "";
            } else {
                status = running ? STATUS_BUILDING : STATUS_IDLE;
                statusDetail = running ? "" : "Paused";
            }
        }
        sync();
    }

    public boolean hasShotInFlight() {
        return shotsInFlight > 0;
    }

    /**
     * Restarts every cursor and discards the cached schematic, which is loaded again on the next
     * use.
     */
    public void resetProgress() {
        buildIndex = 0;
        entityBuildIndex = 0;
        demolitionIndex = 0;
        nextLaunchGameTime = -1L;
        shotsInFlight = 0;
        shotWatchdog = 0;
        status = STATUS_IDLE;
        statusDetail = "";
        clearSchematicCache();
        setChanged();
    }

    public void invalidateSchematicCache() {
        clearSchematicCache();
        setChanged();
    }

    private void clearSchematicCache() {
        cachedSchematic = null;
        cachedName = "";
        buildOrder = List.of();
        demolitionOrder = List.of();
        cachedBlockIndex = Map.of();
        cachedBlockEntities = Map.of();
        cachedStairIndex = Map.of();
        entityBuildOrder = List.of();
    }

    public BlockPos placementOrigin() {
        return placementOrigin;
    }

    public int rotationQuarterTurns() {
        return rotationQuarterTurns;
    }

    public boolean mirrorX() {
        return mirrorX;
    }

    public boolean mirrorZ() {
        return mirrorZ;
    }

    public int moveStep() {
        return moveStep;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Combined progress over blocks and entities, counted against totalBuildBlocks.
     */
    public int buildIndex() {
        return buildIndex + entityBuildIndex;
    }

    /**
     * While no order is cached, falls back to the counts stored on the blueprint, with their sum
     * capped at Integer.MAX_VALUE.
     */
    public int totalBuildBlocks() {
        if (buildOrder.isEmpty() && entityBuildOrder.isEmpty()) {
            long total = BlueprintItem.getBlockCount(items.get(BLUEPRINT_SLOT)) + BlueprintItem.getEntityCount(items.get(BLUEPRINT_SLOT));
            return (int) Math.min(Integer.MAX_VALUE, total);
        }
        return buildOrder.size() + entityBuildOrder.size();
    }

    public int status() {
        return status;
    }

    public String statusDetail() {
        return statusDetail;
    }

    public String schematicName() {
        return BlueprintItem.getSchematicName(items.get(BLUEPRINT_SLOT));
    }

    /**
     * Caps at MAX_UPGRADES, which also keeps the index into BUILD_INTERVAL_TICKS in range.
     */
    public int speedUpgradeCount() {
        return Math.min(MAX_UPGRADES, items.get(SPEED_UPGRADE_SLOT).getCount());
    }

    public int constructionUpgradeCount() {
        return Math.min(MAX_UPGRADES, items.get(CONSTRUCTION_UPGRADE_SLOT).getCount());
    }

    public boolean demolitionUpgradeInstalled() {
        return items.get(DEMOLITION_UPGRADE_SLOT).is(ModItems.DEMOLITION_UPGRADE.get());
    }

    public int fireIntervalTicks() {
        return BUILD_INTERVAL_TICKS[speedUpgradeCount()];
    }

    /**
     * One shot plus one per construction upgrade, so four upgrades give five shots per cycle.
     */
    public int blocksPerCycle() {
        return 1 + constructionUpgradeCount();
    }

    public double shotsPerSecond() {
        return 20.0D / fireIntervalTicks();
    }

    /**
     * For example, two speed and three construction upgrades give 20 / 14 × 4 ≈ 5.71 blocks per
     * second.
     */
    public double maxBlocksPerSecond() {
        return shotsPerSecond() * blocksPerCycle();
    }

    public float aimYawDegrees() {
        return aimYawDegrees;
    }

    public float aimPitchDegrees() {
        return aimPitchDegrees;
    }

    /**
     * Marks the block entity for saving and sends a block update so clients receive the new state
     * through getUpdatePacket.
     */
    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // The slot hook runs only when something was actually removed.
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) {
            onMachineSlotChanged(slot);
        }
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Unlike removeItem, this path does not trigger onMachineSlotChanged.
        return ContainerHelper.takeItem(items, slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // After storing, the stack is cut down to the slot limit: one for the blueprint and
        // demolition slots, MAX_UPGRADES for the others. For example, 10 speed upgrades are
        // reduced to 4.
        int limit = slot == BLUEPRINT_SLOT || slot == DEMOLITION_UPGRADE_SLOT ? 1 : MAX_UPGRADES;
        if (stack.getCount() > limit) {
            stack.setCount(limit);
        }
        onMachineSlotChanged(slot);
    }

    /**
     * A blueprint change drops the schematic synced for this cannon, stops the machine and
     * restarts progress. Any other slot only clears the launch timer, so the new rate applies from
     * the next interval; the demolition slot also restarts the obstruction scan.
     */
    private void onMachineSlotChanged(int slot) {
        if (slot == BLUEPRINT_SLOT) {
            ServerSchematicSessionCache.remove(this);
            running = false;
            resetProgress();
        } else {
            if (slot == DEMOLITION_UPGRADE_SLOT) {
                demolitionIndex = 0;
            }
            nextLaunchGameTime = -1L;
            sync();
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return switch (slot) {
            case BLUEPRINT_SLOT -> BlueprintItem.isBlueprint(stack);
            case SPEED_UPGRADE_SLOT -> stack.is(ModItems.SPEED_UPGRADE.get());
            case CONSTRUCTION_UPGRADE_SLOT -> stack.is(ModItems.CONSTRUCTION_UPGRADE.get());
            case DEMOLITION_UPGRADE_SLOT -> stack.is(ModItems.DEMOLITION_UPGRADE.get());
            default -> false;
        };
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < items.size(); i++) {
            items.set(i, ItemStack.EMPTY);
        }
        running = false;
        resetProgress();
        sync();
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared, measured from the block centre.
        return level != null
                && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D, worldPosition.getZ() + 0.5D) <= 64.0D;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putLong("PlacementOrigin", placementOrigin.asLong());
        output.putInt("Rotation", rotationQuarterTurns);
        output.putBoolean("MirrorX", mirrorX);
        output.putBoolean("MirrorZ", mirrorZ);
        output.putInt("MoveStep", moveStep);
        output.putBoolean("Running", running);
        output.putInt("BuildIndex", buildIndex);
        output.putInt("EntityBuildIndex", entityBuildIndex);
        output.putInt("DemolitionIndex", demolitionIndex);
        output.putInt("Status", status);
        output.putString("StatusDetail", statusDetail);
        output.putFloat("AimYaw", aimYawDegrees);
        output.putFloat("AimPitch", aimPitchDegrees);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (int i = 0; i < items.size(); i++) {
            items.set(i, ItemStack.EMPTY);
        }
        ContainerHelper.loadAllItems(input, items);
        input.getLong("PlacementOrigin").ifPresent(value -> placementOrigin = BlockPos.of(value));
        rotationQuarterTurns = input.getIntOr("Rotation", 0) & 3;
        mirrorX = input.getBooleanOr("MirrorX", false);
        mirrorZ = input.getBooleanOr("MirrorZ", false);
        moveStep = input.getIntOr("MoveStep", 1) == 5 ? 5 : 1;
        running = input.getBooleanOr("Running", false);
        nextLaunchGameTime = -1L;
        shotsInFlight = 0;
        shotWatchdog = 0;
        buildIndex = Math.max(0, input.getIntOr("BuildIndex", 0));
        entityBuildIndex = Math.max(0, input.getIntOr("EntityBuildIndex", 0));
        demolitionIndex = Math.max(0, input.getIntOr("DemolitionIndex", 0));
        status = input.getIntOr("Status", STATUS_IDLE);
        statusDetail = input.getStringOr("StatusDetail", "");
        aimYawDegrees = input.getFloatOr("AimYaw", aimYawDegrees);
        aimPitchDegrees = input.getFloatOr("AimPitch", aimPitchDegrees);
        clearSchematicCache();
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
