// Stand-in for Minecraft's BlockPlaceContext (the real game is not available here): the clicked
// cell when it can be replaced, else the cell in front of the clicked face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;

    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(player.level(), player, hand, stack, hit);
        this.relativePos = getLevel().getBlockState(hit.getBlockPos()).canBeReplaced()
                ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
    }

    @Override
    public BlockPos getClickedPos() {
        return relativePos;
    }

    public boolean canPlace() {
        return getLevel().getBlockState(relativePos).canBeReplaced();
    }
}
