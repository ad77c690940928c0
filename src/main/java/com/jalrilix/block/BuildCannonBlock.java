package com.jalrilix.block;

import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.blockentity.ModBlockEntities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The cannon's four slots drop when the block is removed through the block entity's default
 * removal side effect for containers, so the block itself needs no removal hook.
 */
public final class BuildCannonBlock extends Block implements EntityBlock {
    /**
     * Horizontal facing only, so a cannon never faces up or down; the yaw of its aim follows this.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    /**
     * Barrel pitch in 22.5 degree steps, from 0 (45 degrees down) to 4 (45 degrees up); 2 is level.
     */
    public static final IntegerProperty PITCH = IntegerProperty.create("pitch", 0, 4);
    /**
     * Block event id for a shot. Any other id goes to super in triggerEvent.
     */
    private static final int RECOIL_EVENT = 1;
    /**
     * The recoil lasts six ticks, so it has ended by the seventh tick after the shot.
     */
    private static final float RECOIL_TICKS = 6.0F;
    /**
     * Game time of each cannon's last shot, written by the block event on whichever side runs it
     * and read by the renderer.
     */
    private static final Map<BlockPos, Long> RECOIL_GAME_TIMES = new ConcurrentHashMap<>();

    public BuildCannonBlock(Properties properties) {
        super(properties);
        // New cannons face north with the barrel level (pitch 2) until getStateForPlacement sets
        // the facing.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(PITCH, 2));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, PITCH);
    }

    /**
     * Faces where the player looks, so the default build origin lands in front of the cannon,
     * away from the player.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    /**
     * A turned or mirrored Blueprint turns the cannon's facing; the pitch stays.
     */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Like rotate: only the facing is mirrored, and the pitch is kept.
        return state.setValue(FACING, mirror.mirror(state.getValue(FACING)));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BuildCannonBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, and none for another type sharing this block. All firing logic
        // runs on the server only.
        if (level.isClientSide() || type != ModBlockEntities.BUILD_CANNON.get()) {
            return null;
        }
        // The type check above is what makes this cast hold.
        return (tickLevel, pos, tickState, blockEntity) ->
                BuildCannonBlockEntity.serverTick(tickLevel, pos, tickState, (BuildCannonBlockEntity) blockEntity);
    }

    /**
     * The cannon's position must be the first field of the buffer; ModMenus reads it back.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof BuildCannonBlockEntity cannon) {
            // The client does nothing here and waits for the server to open the menu with the same
            // containerId.
            serverPlayer.openMenu(cannon, buffer -> buffer.writeBlockPos(pos));
        }
        // SUCCESS is returned on both sides, even when no cannon block entity is found, so the
        // click is always consumed.
        return InteractionResult.SUCCESS;
    }

    /**
     * Called on the server after a shot; the block event reaches the clients, where triggerEvent
     * records the shot for the renderer.
     */
    public static void triggerRecoil(Level level, BlockPos pos, BlockState state) {
        // The event is queued on the server and replayed on the server and on clients that track
        // the block, each calling triggerEvent.
        level.blockEvent(pos, state.getBlock(), RECOIL_EVENT, 0);
    }

    @Override
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) {
        if (id != RECOIL_EVENT) {
            // Returning true for our id marks the event as handled. Other ids keep the vanilla
            // behaviour.
            return super.triggerEvent(state, level, pos, id, param);
        }
        // The map keeps the key, so a mutable position must not be stored. Later shots overwrite
        // the earlier time.
        RECOIL_GAME_TIMES.put(pos.immutable(), level.getGameTime());
        return true;
    }

    /**
     * How far the barrel is pulled back, 1 right after a shot falling to 0 over RECOIL_TICKS.
     */
    public static float recoilAmount(BlockPos pos, long gameTime, float partialTick) {
        Long shotTime = RECOIL_GAME_TIMES.get(pos);
        if (shotTime == null) {
            return 0.0F;
        }
        // Example: shot at game time 100, now 102 with partialTick 0.5, gives age 2.5 and recoil 1
        // - 2.5 / 6 ≈ 0.58.
        float age = gameTime - shotTime + partialTick;
        // A negative age (a recorded time ahead of this level's clock) shows no recoil, as does
        // any age of six ticks or more.
        return age < 0.0F || age >= RECOIL_TICKS ? 0.0F : 1.0F - age / RECOIL_TICKS;
    }
}
