/*
 * Item type for the schematic wand that adds no behaviour to the base Item.
 */
package com.jalrilix.item;

import net.minecraft.world.item.Item;

public final class SchematicWandItem extends Item {
    public SchematicWandItem(Properties properties) {
        super(properties);
    }
}
