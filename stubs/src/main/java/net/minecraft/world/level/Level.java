// Stand-in for Minecraft's Level (the real game is not available here): block states in a map (air
// where unset), block entities created and removed with their blocks, entities, a game time and a
// random source. A client level shares the server level's contents, as if synced at once.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension")), Identifier.withDefaultNamespace("overworld"));

    protected final Contents contents;
    private final boolean clientSide;

    protected Level(Contents contents, boolean clientSide) {
        this.contents = contents;
        this.clientSide = clientSide;
    }

    /** The state shared by a server level and the client level that mirrors it. */
    public static final class Contents {
        public final Map<BlockPos, BlockState> blocks = new HashMap<>();
        public final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
        public final List<Entity> entities = new ArrayList<>();
        public final List<String> effects = new ArrayList<>();
        public long gameTime;
        public final RandomSource random = RandomSource.create(0L);
    }

    public Contents contents() {
        return contents;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    /**
     * Every level reports the overworld here.
     */
    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public long getGameTime() {
        return contents.gameTime;
    }

    public RandomSource getRandom() {
        return contents.random;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = contents.blocks.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public FluidState getFluidState(BlockPos pos) {
        BlockState state = getBlockState(pos);
        // Only liquid blocks give a fluid here; in the game a waterlogged block also reports
        // water.
        return state.getBlock() instanceof LiquidBlock ? new FluidState(state) : FluidState.EMPTY;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    /**
     * Flags are ignored here and only the change is recorded in effects; the game uses them to
     * pick neighbor updates, client sync and shape updates.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        BlockEntity oldEntity = contents.blockEntities.get(pos);
        boolean blockChanged = old.getBlock() != state.getBlock();
        if (blockChanged && oldEntity != null) {
            oldEntity.preRemoveSideEffects(pos, old);
            contents.blockEntities.remove(pos);
            oldEntity.setRemoved();
        }
        if (state.isAir()) {
            contents.blocks.remove(pos);
        } else {
            contents.blocks.put(pos, state);
        }
        if (blockChanged && this instanceof ServerLevel serverLevel) {
            old.getBlock().afterRemoval(old, serverLevel, pos);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity existing = contents.blockEntities.get(pos);
            if (existing == null) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    created.setLevel(this);
                    contents.blockEntities.put(pos, created);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        contents.effects.add("block " + at(pos) + " " + state);
        return true;
    }

    /**
     * Always writes air and ignores the moved flag; the game leaves the position's fluid in place.
     */
    public boolean removeBlock(BlockPos pos, boolean moved) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return contents.blockEntities.get(pos);
    }

    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        contents.entities.add(entity);
        return true;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(contents.entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : contents.entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && box.intersects(entity.getBoundingBox())
                    && filter.test(type.cast(entity))) {
                result.add(type.cast(entity));
            }
        }
        return result;
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        contents.effects.add("sound " + sound.name() + " " + at(pos));
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        contents.effects.add("update " + at(pos));
    }

    /**
     * Empty here; the game notifies each neighboring block of the change.
     */
    public void updateNeighborsAt(BlockPos pos, Block block) {
    }

    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) {
            block.onBlockEvent(state, this, pos, id, param);
        }
    }

    private static String at(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    /** Host record: sounds, particles, block changes and updates, in order. */
    public List<String> effects() {
        return contents.effects;
    }
}
