package com.jalrilix.event;

import com.jalrilix.item.ModItems;
import com.jalrilix.item.WandInteractionState;
import com.jalrilix.selection.Selection;
import com.jalrilix.selection.SelectionManager;
import com.jalrilix.util.PlayerMessages;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Wand clicks in select mode: left click sets corner 1, right click corner 2. The events fire on
 * the client and again on the server; both sides set the corner (the client draws the selection,
 * the server saves from it), and only the server tells the player, so the message comes once.
 */
public final class JalrilixInteractionEvents {
    /**
     * Static event handlers only.
     */
    private JalrilixInteractionEvents() {
    }

    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (!isSelectClick(event.getItemStack())) {
            return;
        }

        // Holding the button also reports hold, stop and abort actions for the same click; those
        // are only cancelled, so the block is never mined and the corner is set once.
        if (event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) {
            setCorner(event.getEntity(), event.getPos(), true);
        }
        // Every action is cancelled, not only START, so holding the button never starts mining the
        // block.
        event.setCanceled(true);
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!isSelectClick(event.getItemStack())) {
            return;
        }

        setCorner(event.getEntity(), event.getPos(), false);
        // A success result ends the click here, so the other hand is not tried next.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    private static boolean isSelectClick(ItemStack stack) {
        // In build mode the wand's clicks are left to other handlers and nothing is cancelled.
        return stack.is(ModItems.SCHEMATIC_WAND.get()) && !WandInteractionState.isClientBuildMode();
    }

    private static void setCorner(Player player, BlockPos pos, boolean first) {
        // Keyed by UUID, so client and server each keep their own selection for the same player.
        Selection selection = SelectionManager.getOrCreate(player.getUUID());
        if (first) {
            selection.setFirst(pos);
        } else {
            selection.setSecond(pos);
        }

        if (!player.level().isClientSide()) {
            PlayerMessages.send(player, Component.translatable(
                    first ? "message.jalrilix.position_one" : "message.jalrilix.position_two",
                    pos.getX(), pos.getY(), pos.getZ()), false);
        }
    }
}
