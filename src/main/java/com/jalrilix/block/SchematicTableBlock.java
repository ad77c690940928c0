/*
 * A plain block with a SchematicTableBlockEntity. When used, it opens that entity's menu for a
 * server player and writes the block position into the opening buffer so the client can find the
 * same table.
 */
package com.jalrilix.block;

import com.jalrilix.blockentity.SchematicTableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class SchematicTableBlock extends Block implements EntityBlock {
    public SchematicTableBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed table gets its own block entity. The menu and the Blueprint creation live
        // there, not in the block.
        return new SchematicTableBlockEntity(pos, state);
    }

    /**
     * The menu opens on the server only; the position written here is what ModMenus reads to find
     * the table on the client.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // On the client the player is not a ServerPlayer, so nothing opens there; the server's
        // openMenu brings the menu to the client. If the block entity is missing or of another
        // type, no menu opens.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof SchematicTableBlockEntity table) {
            serverPlayer.openMenu(table, buffer -> buffer.writeBlockPos(pos));
        }
        // SUCCESS is returned on both sides, even when no menu opened, so the use always counts as
        // handled.
        return InteractionResult.SUCCESS;
    }
}
