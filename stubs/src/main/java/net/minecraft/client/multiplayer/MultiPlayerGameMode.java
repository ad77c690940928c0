// Stand-in for Minecraft's client game mode (the real game is not available here): the player's
// block use and menu clicks, carried out on the server player's side.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Runs each action directly on the server player, with no packets; unlike Minecraft, useItemOn
 * tries the block's use even while the player sneaks with an item in hand.
 */
public class MultiPlayerGameMode {
    private final ServerPlayer serverPlayer;

    public MultiPlayerGameMode(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    /** The block's use, then the held item's use, both on the server. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        BlockState state = serverPlayer.level().getBlockState(hit.getBlockPos());
        ItemStack stack = serverPlayer.getItemInHand(hand);
        InteractionResult result = state.getBlock().use(stack, state, serverPlayer.level(), hit.getBlockPos(), serverPlayer, hand, hit);
        if (!result.consumesAction() && !stack.isEmpty()) {
            result = stack.getItem().useOn(new UseOnContext(serverPlayer, hand, hit));
        }
        return result;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(serverPlayer)) {
            menu.clickMenuButton(serverPlayer, buttonId);
        }
    }

    public void handleContainerInput(int containerId, int slot, int button, ContainerInput input, Player player) {
        AbstractContainerMenu menu = serverPlayer.containerMenu;
        if (menu.containerId == containerId) {
            menu.clicked(slot, button, input, serverPlayer);
        }
    }
}
