/*
 * Registers the two menu types in the "jalrilix" namespace. Each factory runs on the client: it
 * reads a block position from the extra-data buffer, looks up the block entity at that position in
 * the player's level, and wraps it in the matching menu. The side that opens the menu must
 * therefore write that position into the buffer. If no block entity of the expected type is found
 * there, the factory throws instead of building a menu.
 */
package com.jalrilix.menu;

import com.jalrilix.blockentity.BuildCannonBlockEntity;
import com.jalrilix.blockentity.SchematicTableBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "jalrilix");

    public static final DeferredHolder<MenuType<?>, MenuType<SchematicTableMenu>> SCHEMATIC_TABLE = MENUS.register("schematic_table",
            () -> IMenuTypeExtension.create((containerId, inventory, buffer) -> {
                // Must read exactly what was written when the menu was opened; here that is a
                // single block position.
                BlockPos pos = buffer.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof SchematicTableBlockEntity table) {
                    return new SchematicTableMenu(containerId, inventory, table);
                }
                // A missing or differently typed block entity fails loudly with the position in
                // the message.
                throw new IllegalStateException("Expected Jalrilix Schematic Table at " + pos);
            }));

    public static final DeferredHolder<MenuType<?>, MenuType<BuildCannonMenu>> BUILD_CANNON = MENUS.register("build_cannon",
            () -> IMenuTypeExtension.create((containerId, inventory, buffer) -> {
                BlockPos pos = buffer.readBlockPos();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof BuildCannonBlockEntity cannon) {
                    return new BuildCannonMenu(containerId, inventory, cannon);
                }
                throw new IllegalStateException("Expected Jalrilix Build Cannon at " + pos);
            }));

    private ModMenus() {
    }
}
