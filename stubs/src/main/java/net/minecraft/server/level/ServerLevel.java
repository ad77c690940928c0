// Stand-in for Minecraft's ServerLevel (the real game is not available here): ticks block-entity
// tickers, entities and players, and records particles.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

/**
 * sendParticles here only records an effect string and returns the requested count, whereas the
 * game sends packets and returns how many players got them.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        super(new Contents(), false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        effects().add("particle " + particle + " " + count);
        return count;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        contents.gameTime++;
        // Block entities tick before entities here, while the game's level ticks entities first.
        for (BlockEntity blockEntity : new ArrayList<>(contents.blockEntities.values())) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            BlockPos pos = blockEntity.getBlockPos();
            BlockState state = getBlockState(pos);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, pos, state, blockEntity);
                }
            }
        }
        for (Entity entity : new ArrayList<>(contents.entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        contents.entities.removeIf(Entity::isRemoved);
        for (ServerPlayer player : players()) {
            player.tick();
        }
    }
}
