package com.jalrilix.blockentity;

import com.jalrilix.item.BlueprintItem;
import com.jalrilix.menu.SchematicTableMenu;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.util.PlayerMessages;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no state of its own; it only opens the table menu and turns an uploaded local schematic
 * into a Blueprint.
 */
public final class SchematicTableBlockEntity extends BlockEntity implements MenuProvider {
    public SchematicTableBlockEntity(BlockPos pos, BlockState state) {
        // The type comes from the registry, so this can only run after ModBlockEntities is
        // registered.
        super(ModBlockEntities.SCHEMATIC_TABLE.get(), pos, state);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.jalrilix.schematic_table");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu keeps this block entity so that stillValid can check that the very same table
        // still stands.
        return new SchematicTableMenu(containerId, inventory, this);
    }

    /**
     * Called once an upload for this table's open menu is complete; like the wand command, a full
     * inventory drops the Blueprint at the player's feet.
     */
    public void createBlueprintFromLocalSchematic(ServerPlayer player, String name, SchematicData data, String contentHash) {
        ItemStack blueprint = BlueprintItem.create(name, data, contentHash);
        // add returns false when the stack cannot be stored. The Blueprint is then dropped as an
        // item, so it is never lost.
        if (!player.getInventory().add(blueprint)) {
            player.drop(blueprint, false);
        }
        // Shown in the action bar (true). The name is inserted as given.
        PlayerMessages.send(player, Component.literal("Jalrilix: Blueprint created for " + name + "."), true);
    }
}
