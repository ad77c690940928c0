/*
 * A short-lived, non-physical entity that carries a block state from a cannon's muzzle to a target
 * block over a fixed number of ticks. create stores the cannon position, the target, the
 * build-order index and a synced block state, and sets a constant per-tick velocity. tick moves
 * the entity by hand. Once tickCount reaches FLIGHT_TICKS, the server resolves the shot: it defers
 * to the BuildCannonBlockEntity at cannonPos if one exists, and otherwise places the block itself.
 * A failed shot pops the block's item above the cannon, and the entity always discards itself
 * afterward.
 */
package com.jalrilix.entity;

import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.schematic.SchematicStateMatcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class BuildProjectileEntity extends Entity {
    /**
     * The velocity in create divides the muzzle-to-target vector by this value, so each tick
     * covers one sixth of the distance.
     */
    public static final int FLIGHT_TICKS = 6;

    /**
     * The carried state is synched entity data, so client copies receive it; the position and
     * index fields below exist only on the server side.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE = SynchedEntityData.defineId(
            BuildProjectileEntity.class,
            EntityDataSerializers.BLOCK_STATE);

    /**
     * These defaults remain only on projectiles that were not built through create.
     */
    private BlockPos targetPos = BlockPos.ZERO;
    private BlockPos cannonPos = BlockPos.ZERO;
    private int buildOrderIndex = -1;

    public BuildProjectileEntity(EntityType<? extends BuildProjectileEntity> type, Level level) {
        super(type, level);
        // Without physics or gravity, the straight-line stepping in tick is not changed by
        // collisions or falling.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static BuildProjectileEntity create(ServerLevel level, BlockPos cannonPos, Vec3 muzzle, BlockPos targetPos,
            BlockState blockState, int buildOrderIndex) {
        BuildProjectileEntity projectile = new BuildProjectileEntity(ModEntities.BUILD_PROJECTILE.get(), level);
        projectile.cannonPos = cannonPos.immutable();
        projectile.targetPos = targetPos.immutable();
        projectile.buildOrderIndex = buildOrderIndex;
        projectile.setCarriedBlock(blockState);
        projectile.setPos(muzzle.x, muzzle.y, muzzle.z);

        Vec3 target = Vec3.atCenterOf(targetPos);
        // For example, a muzzle at (0.5, 65, 0.5) and a target at (6, 65, 0) with centre (6.5,
        // 65.5, 0.5) give a delta of (6, 0.5, 0), which produces a velocity of (1, 0.0833, 0).
        projectile.setDeltaMovement(target.subtract(muzzle).scale(1.0D / FLIGHT_TICKS));
        return projectile;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Stone is the placeholder until setCarriedBlock replaces it.
        builder.define(DATA_BLOCK_STATE, Blocks.STONE.defaultBlockState());
    }

    public BlockState getCarriedBlock() {
        return this.entityData.get(DATA_BLOCK_STATE);
    }

    private void setCarriedBlock(BlockState state) {
        this.entityData.set(DATA_BLOCK_STATE, state);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 velocity = this.getDeltaMovement();
        // The position is set directly instead of through move, so no collision checks happen
        // along the path.
        this.setPos(this.getX() + velocity.x, this.getY() + velocity.y, this.getZ() + velocity.z);

        // Only the server resolves the shot; client copies keep moving until the removal reaches
        // them.
        if (!this.level().isClientSide() && this.tickCount >= FLIGHT_TICKS) {
            finishShot((ServerLevel) this.level());
        }
    }

    private void finishShot(ServerLevel level) {
        BlockState required = this.getCarriedBlock();
        boolean success;
        BlockEntity blockEntity = level.getBlockEntity(this.cannonPos);
        // When a cannon is present, it does both the placement and the completion callback with
        // the build-order index, so its own bookkeeping stays in step.
        if (blockEntity instanceof BuildCannonBlockEntity cannon) {
            success = cannon.placeProjectileTarget(level, this.targetPos, required, this.buildOrderIndex);
            cannon.onProjectileFinished(this.buildOrderIndex, this.targetPos, required, success);
        } else {
            BlockState current = level.getBlockState(this.targetPos);
            // Without a cannon, a block that already matches counts as success without being
            // rewritten, and only air or replaceable blocks are overwritten.
            if (SchematicStateMatcher.matches(current, required)) {
                success = true;
            } else if (current.isAir() || current.canBeReplaced()) {
                success = level.setBlock(this.targetPos, required, Block.UPDATE_ALL);
            } else {
                success = false;
            }
        }

        // A failed shot refunds the block as an item above the cannon, but blocks whose asItem is
        // air give nothing.
        if (!success) {
            Item item = required.getBlock().asItem();
            if (item != Items.AIR) {
                Block.popResource(level, this.cannonPos.above(), new ItemStack(item));
            }
        } else {
            level.sendParticles(ParticleTypes.POOF,
                    this.targetPos.getX() + 0.5D,
                    this.targetPos.getY() + 0.5D,
                    this.targetPos.getZ() + 0.5D,
                    4, 0.18D, 0.18D, 0.18D, 0.015D);
        }

        // Discarding on every path makes each projectile resolve once.
        this.discard();
    }

    /**
     * No fields are read or written, so the target, cannon and index are not persisted.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /**
     * Damage is always refused.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
