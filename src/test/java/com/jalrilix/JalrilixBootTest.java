/*
 * Boots the game once through TestGame, then checks where the mod's items appear in the creative
 * tabs. The tools and utilities tab must hold exactly the seven mod items in the listed order, and
 * the building blocks tab must hold none.
 */
package com.jalrilix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrilix.item.ModItems;

import java.util.List;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class JalrilixBootTest {
    @Test
    void toolsTabListsTheSevenItemsInOrder() {
        // Registries and tab contents are only ready once the boot has run.
        TestGame.host();
        List<Item> tools = CreativeModeTabs.TABS.get(CreativeModeTabs.TOOLS_AND_UTILITIES).getDisplayItems().stream()
                .map(ItemStack::getItem).toList();
        assertEquals(List.of(ModItems.SCHEMATIC_WAND.get(), ModItems.BLUEPRINT.get(), ModItems.SCHEMATIC_TABLE.get(),
                ModItems.BUILD_CANNON.get(), ModItems.SPEED_UPGRADE.get(), ModItems.CONSTRUCTION_UPGRADE.get(),
                ModItems.DEMOLITION_UPGRADE.get()), tools);
        // The building blocks tab is expected to list no items at all.
        assertEquals(0, CreativeModeTabs.TABS.get(CreativeModeTabs.BUILDING_BLOCKS).getDisplayItems().size());
    }
}
