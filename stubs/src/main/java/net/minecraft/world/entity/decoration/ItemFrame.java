// Stand-in for Minecraft's item frame (the real game is not available here): hangs on the block at
// TileX/Y/Z facing Facing, and holds one Item.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemFrame extends Entity {
    private BlockPos pos = BlockPos.ZERO;
    private Direction direction = Direction.SOUTH;
    private ItemStack item = ItemStack.EMPTY;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Hangs the frame on the block at pos, facing out of it. */
    public void hangAt(BlockPos pos, Direction direction) {
        this.pos = pos.immutable();
        this.direction = direction;
        setPos(pos.getX() + 0.5D + direction.getStepX() * 0.46875D, pos.getY() + 0.5D + direction.getStepY() * 0.46875D,
                pos.getZ() + 0.5D + direction.getStepZ() * 0.46875D);
    }

    @Override
    public Direction getDirection() {
        return direction;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        // Keeps the stack's full count, unlike Minecraft's item frame, which stores a copy with a
        // count of one.
        this.item = item.copy();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("TileX", pos.getX());
        output.putInt("TileY", pos.getY());
        output.putInt("TileZ", pos.getZ());
        output.putByte("Facing", (byte) direction.get3DDataValue());
        if (!item.isEmpty()) {
            output.child("Item").store(ItemStack.MAP_CODEC, item);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        pos = new BlockPos(input.getIntOr("TileX", 0), input.getIntOr("TileY", 0), input.getIntOr("TileZ", 0));
        direction = Direction.from3DDataValue(input.getByteOr("Facing", (byte) 3));
        item = input.child("Item").flatMap(child -> child.read(ItemStack.MAP_CODEC)).orElse(ItemStack.EMPTY);
    }

    /**
     * Ignores all damage, whereas hitting an item frame in Minecraft drops its item.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }
}
