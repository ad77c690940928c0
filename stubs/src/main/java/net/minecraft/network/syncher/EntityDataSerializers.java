// Stand-in for Minecraft's EntityDataSerializers (the real game is not available here): the synced field types the mod uses.
package net.minecraft.network.syncher;

import net.minecraft.world.level.block.state.BlockState;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<BlockState> BLOCK_STATE = new EntityDataSerializer<>("block_state");

    private EntityDataSerializers() {
    }
}
