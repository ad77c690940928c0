/*
 * Tests when an AutoPlaceStatePayload sent from the client may replace a block the player has just
 * placed. The payload must name the most recently placed position, keep the same block, and arrive
 * soon enough after the placement. placeStairs puts stone at BASE shifted x east and right-clicks
 * its top with oak stairs in the selected slot. cleanUp empties the inventory, moves the player
 * back and removes both layers of all four columns after each test.
 */
package com.jalrilix.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrilix.TestGame;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AutoPlaceNetworkTest {
    private static final BlockPos BASE = new BlockPos(3540, 63, 0);

    private final FMLLoader.Host host = TestGame.host();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.serverPlayer();

    @AfterEach
    void cleanUp() {
        player.getInventory().clearContent();
        // The player is moved back to a fixed spot so that the position set in the test does not
        // carry over.
        player.setPos(0.5D, 64.0D, 0.5D);
        for (int x = 0; x < 4; x++) {
            level.removeBlock(BASE.east(x), false);
            level.removeBlock(BASE.east(x).above(), false);
        }
    }

    /** The player places oak stairs on top of BASE.east(x); the stand-in's stairs face the player's way (south). */
    private BlockPos placeStairs(int x) {
        // Flag 3 makes the stone both update its neighbours and reach clients.
        level.setBlock(BASE.east(x), Blocks.STONE.defaultBlockState(), 3);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(Items.OAK_STAIRS));
        host.rightClickBlock(BASE.east(x), Direction.UP);
        return BASE.east(x).above();
    }

    private static void correct(BlockPos pos, BlockState state) {
        // The state is sent as its numeric Block.getId value.
        ClientPacketDistributor.sendToServer(new AutoPlaceStatePayload(pos, Block.getId(state)));
    }

    @Test
    void aStateSentRightAfterAPlacementCorrectsItButNotAnotherPositionBlockOrALatePayload() throws InterruptedException {
        // At z 3.5 the player stands south of the row at z 0, so placed stairs face south.
        player.setPos(3541.5D, 64.0D, 3.5D);
        BlockState placed = Blocks.OAK_STAIRS.defaultBlockState().setValue(StairBlock.FACING, Direction.SOUTH);
        // The correction changes the facing and the half but keeps the block.
        BlockState corrected = placed.setValue(StairBlock.FACING, Direction.EAST).setValue(StairBlock.HALF, Half.TOP);

        BlockPos first = placeStairs(0);
        assertEquals(placed, level.getBlockState(first));
        correct(first, corrected);
        assertEquals(corrected, level.getBlockState(first));

        BlockPos second = placeStairs(1);
        // After the second placement, a payload for the first position is ignored, so the first
        // block keeps its corrected state.
        correct(first, placed);
        assertEquals(corrected, level.getBlockState(first));
        assertEquals(placed, level.getBlockState(second));

        BlockPos third = placeStairs(2);
        // Planks are a different block from the placed stairs, so the correction is refused.
        correct(third, Blocks.OAK_PLANKS.defaultBlockState());
        assertEquals(placed, level.getBlockState(third));

        BlockPos fourth = placeStairs(3);
        // A wait of 2.1 seconds after placing makes the following payload too late to apply.
        Thread.sleep(2100L);
        correct(fourth, corrected);
        assertEquals(placed, level.getBlockState(fourth));
    }
}
