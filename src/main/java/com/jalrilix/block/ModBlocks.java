/*
 * Holds the mod's two blocks in a deferred register keyed by the mod id. The main class attaches
 * BLOCKS to the mod bus, and each holder resolves to its block only after registration has run.
 */
package com.jalrilix.block;

import com.jalrilix.Jalrilix;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(Jalrilix.MOD_ID);

    /**
     * Properties are passed as a supplier, so they are built at registration time.
     * requiresCorrectToolForDrops means breaking without a suitable tool drops nothing.
     */
    public static final DeferredBlock<SchematicTableBlock> SCHEMATIC_TABLE = BLOCKS.registerBlock(
            "schematic_table",
            SchematicTableBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(2.5f).requiresCorrectToolForDrops());

    /**
     * noOcclusion stops this block from hiding the faces of its neighbours, which a block that
     * does not fill its space needs.
     */
    public static final DeferredBlock<BuildCannonBlock> BUILD_CANNON = BLOCKS.registerBlock(
            "build_cannon",
            BuildCannonBlock::new,
            () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(4.0f).requiresCorrectToolForDrops()
                    .noOcclusion());

    private ModBlocks() {
    }
}
