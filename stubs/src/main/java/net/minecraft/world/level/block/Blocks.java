// Stand-in for Minecraft's vanilla blocks (the real game is not available here): only the blocks
// that runs of the mod need, registered under the minecraft namespace.
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().replaceable());
    /**
     * Minecraft's LiquidBlock constructor also takes its fluid, but here water is built from
     * properties alone.
     */
    public static final Block WATER = register("water", LiquidBlock::new, BlockBehaviour.Properties.of().replaceable().strength(100.0F));
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().strength(1.5F));
    public static final Block OAK_PLANKS = register("oak_planks", Block::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block OAK_STAIRS = register("oak_stairs", p -> new StairBlock(OAK_PLANKS.defaultBlockState(), p),
            BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block RED_BED = register("red_bed", BedBlock::new, BlockBehaviour.Properties.of().strength(0.2F));
    public static final Block OAK_DOOR = register("oak_door", DoorBlock::new, BlockBehaviour.Properties.of().strength(3.0F));
    public static final Block REDSTONE_WIRE = register("redstone_wire", RedStoneWireBlock::new, BlockBehaviour.Properties.of());
    public static final Block CHEST = register("chest", ChestBlock::new, BlockBehaviour.Properties.of().strength(2.5F));
    public static final Block SHULKER_BOX = register("shulker_box", ShulkerBoxBlock::new, BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block BEDROCK = register("bedrock", Block::new, BlockBehaviour.Properties.of().strength(-1.0F));

    private Blocks() {
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.BLOCK, id, factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id))));
    }
}
