// Stand-in for Minecraft's vanilla items (the real game is not available here): the block items of
// the stand-in's blocks and the items that make armor stands and item frames.
package net.minecraft.world.item;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * A BlockItem of air here; the game uses a plain item class for air.
     */
    public static final Item AIR = register("air", p -> new BlockItem(Blocks.AIR, p));
    public static final Item STONE = block(Blocks.STONE);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS);
    public static final Item OAK_STAIRS = block(Blocks.OAK_STAIRS);
    public static final Item RED_BED = register("red_bed", p -> new BlockItem(Blocks.RED_BED, p.stacksTo(1)));
    public static final Item OAK_DOOR = block(Blocks.OAK_DOOR);
    public static final Item REDSTONE = register("redstone", p -> new BlockItem(Blocks.REDSTONE_WIRE, p));
    public static final Item CHEST = block(Blocks.CHEST);
    public static final Item SHULKER_BOX = register("shulker_box", p -> new BlockItem(Blocks.SHULKER_BOX, p.stacksTo(1)));
    public static final Item BEDROCK = block(Blocks.BEDROCK);
    /**
     * These three are plain items, so using them on a block does nothing. In the game they place
     * an armor stand or a frame.
     */
    public static final Item ARMOR_STAND = register("armor_stand", p -> new Item(p.stacksTo(16)));
    public static final Item ITEM_FRAME = register("item_frame", Item::new);
    public static final Item GLOW_ITEM_FRAME = register("glow_item_frame", Item::new);

    private Items() {
    }

    private static Item block(Block block) {
        return register(BuiltInRegistries.BLOCK.getKey(block).getPath(), p -> new BlockItem(block, p));
    }

    private static Item register(String name, Function<Item.Properties, Item> factory) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.ITEM, id, factory.apply(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
    }
}
