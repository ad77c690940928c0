/*
 * Lets a client ask the server to set the exact block state of a block that player has just
 * placed. The placement event records each server player's latest placement with its level,
 * position, block and time. A later play-to-server payload consumes that record and overwrites the
 * block's state only if every check passes. Records expire after two seconds and are purged on
 * each placement and each payload.
 */
package com.jalrilix.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class AutoPlaceNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Squared distance, so the player must be within 10 blocks of the block's centre.
     */
    private static final double MAX_CORRECTION_DISTANCE_SQR = 100.0D;
    /**
     * Two seconds in nanoseconds; older placements can no longer be corrected.
     */
    private static final long RECENT_PLACEMENT_TIMEOUT_NANOS = 2_000_000_000L;
    /**
     * Keyed by player, so it holds at most one placement per player and a new placement replaces
     * the last.
     */
    private static final Map<UUID, RecentPlacement> RECENT_PLACEMENTS = new HashMap<>();

    private AutoPlaceNetwork() {
    }

    public static void onRegisterPayloadHandlers(final RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        registrar.playToServer(
                AutoPlaceStatePayload.TYPE,
                AutoPlaceStatePayload.STREAM_CODEC,
                AutoPlaceNetwork::handleStateCorrection
        );
    }

    public static void onEntityPlace(final BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        purgeExpiredPlacements();
        RECENT_PLACEMENTS.put(
                player.getUUID(),
                new RecentPlacement(level, event.getPos().immutable(), event.getPlacedBlock().getBlock(), System.nanoTime())
        );
    }

    private static void handleStateCorrection(final AutoPlaceStatePayload payload, final IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) {
            return;
        }

        purgeExpiredPlacements();

        // Removing instead of reading allows at most one correction per placement, even when a
        // later check rejects the payload.
        final RecentPlacement recent = RECENT_PLACEMENTS.remove(player.getUUID());
        if (recent == null || recent.level() != player.level()) {
            return;
        }

        final ServerLevel level = player.level();
        if (!recent.position().equals(payload.position())) {
            return;
        }

        if (payload.blockStateId() < 0) {
            return;
        }

        final BlockState requiredState = Block.stateById(payload.blockStateId());
        // The requested state must belong to the placed block, so only its properties can change.
        if (requiredState == null || requiredState.isAir() || requiredState.getBlock() != recent.block()) {
            return;
        }

        final BlockPos pos = recent.position();
        final BlockState currentState = level.getBlockState(pos);
        if (currentState.getBlock() != requiredState.getBlock()) {
            return;
        }

        // Measured from the block's centre: a player at (3.5, 64, 0.5) and a block at (0, 64, 0)
        // give 9 + 0.25 + 0 = 9.25, well within 100.
        final double dx = player.getX() - (pos.getX() + 0.5D);
        final double dy = player.getY() - (pos.getY() + 0.5D);
        final double dz = player.getZ() - (pos.getZ() + 0.5D);
        if ((dx * dx) + (dy * dy) + (dz * dz) > MAX_CORRECTION_DISTANCE_SQR) {
            return;
        }

        // Equal states skip the write; UPDATE_ALL notifies neighbours and sends the change to
        // clients.
        if (!currentState.equals(requiredState)) {
            level.setBlock(pos, requiredState, Block.UPDATE_ALL | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    private static void purgeExpiredPlacements() {
        final long now = System.nanoTime();
        // Comparing differences of nanoTime values stays correct even if the counter wraps.
        RECENT_PLACEMENTS.entrySet().removeIf(entry -> (now - entry.getValue().createdNanos()) > RECENT_PLACEMENT_TIMEOUT_NANOS);
    }

    private record RecentPlacement(ServerLevel level, BlockPos position, Block block, long createdNanos) {
    }
}
