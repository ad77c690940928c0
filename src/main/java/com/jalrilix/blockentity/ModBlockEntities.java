/*
 * Registers the block entity types for the two mod blocks, linking each type to its block entity
 * constructor and to the single block allowed to host it.
 */
package com.jalrilix.blockentity;

import com.jalrilix.Jalrilix;
import com.jalrilix.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Jalrilix.MOD_ID);

    /**
     * ModBlocks.SCHEMATIC_TABLE.get() sits inside the supplier, so it is only called during block
     * entity registration, after blocks exist. Calling it when the class loads would fail.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SchematicTableBlockEntity>> SCHEMATIC_TABLE =
            BLOCK_ENTITIES.register("schematic_table", () -> new BlockEntityType<>(SchematicTableBlockEntity::new, new Block[]{ModBlocks.SCHEMATIC_TABLE.get()}));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BuildCannonBlockEntity>> BUILD_CANNON =
            BLOCK_ENTITIES.register("build_cannon", () -> new BlockEntityType<>(BuildCannonBlockEntity::new, new Block[]{ModBlocks.BUILD_CANNON.get()}));

    private ModBlockEntities() {
    }
}
