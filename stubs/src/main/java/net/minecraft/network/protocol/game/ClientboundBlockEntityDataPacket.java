// Stand-in for Minecraft's block-entity update packet (the real game is not available here): the
// position and the block entity's update tag.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public record ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        // Minecraft's packet also carries the block entity type and takes registries from the
        // entity's level.
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getUpdateTag(RegistryAccess.BUILT_IN));
    }
}
