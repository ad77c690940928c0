/*
 * Registers the mod's items through a single deferred register in the "jalrilix" namespace. Each
 * field is a holder that resolves after registration, which is why callers use .get(). The two
 * block items wrap blocks held in ModBlocks, and the properties lambdas set each item's maximum
 * stack size.
 */
package com.jalrilix.item;

import com.jalrilix.block.ModBlocks;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Registry namespace; it must match the "jalrilix" ids used for menus and the item/block
     * assets.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("jalrilix");

    public static final DeferredItem<SchematicWandItem> SCHEMATIC_WAND = ITEMS.registerItem(
            "schematic_wand", SchematicWandItem::new, properties -> properties.stacksTo(1));

    public static final DeferredItem<BlueprintItem> BLUEPRINT = ITEMS.registerItem(
            "blueprint", BlueprintItem::new, properties -> properties.stacksTo(1));

    public static final DeferredItem<BlockItem> SCHEMATIC_TABLE = ITEMS.registerSimpleBlockItem(
            "schematic_table", ModBlocks.SCHEMATIC_TABLE);

    public static final DeferredItem<BlockItem> BUILD_CANNON = ITEMS.registerSimpleBlockItem(
            "build_cannon", ModBlocks.BUILD_CANNON);

    /**
     * Speed and construction upgrades stack to 4; a cannon slot accepts the smaller of this and
     * its own MAX_UPGRADES limit.
     */
    public static final DeferredItem<Item> SPEED_UPGRADE = ITEMS.registerSimpleItem(
            "speed_upgrade", properties -> properties.stacksTo(4));

    public static final DeferredItem<Item> CONSTRUCTION_UPGRADE = ITEMS.registerSimpleItem(
            "construction_upgrade", properties -> properties.stacksTo(4));

    public static final DeferredItem<Item> DEMOLITION_UPGRADE = ITEMS.registerSimpleItem(
            "demolition_upgrade", properties -> properties.stacksTo(1));

    private ModItems() {
    }
}
