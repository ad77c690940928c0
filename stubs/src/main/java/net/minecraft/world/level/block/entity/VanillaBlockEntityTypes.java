// Stand-in helper (the real game is not available here): the vanilla block-entity types the
// stand-in's chest and shulker box use, registered under the minecraft namespace.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;

public final class VanillaBlockEntityTypes {
    public static final BlockEntityType<ChestBlockEntity> CHEST = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.withDefaultNamespace("chest"), new BlockEntityType<>(ChestBlockEntity::new, Blocks.CHEST));
    public static final BlockEntityType<ShulkerBoxBlockEntity> SHULKER_BOX = Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE,
            Identifier.withDefaultNamespace("shulker_box"), new BlockEntityType<>(ShulkerBoxBlockEntity::new, Blocks.SHULKER_BOX));

    private VanillaBlockEntityTypes() {
    }
}
