/*
 * Sets up the mod when the loader constructs it with the mod event bus. The constructor first
 * attaches the deferred registers for blocks, items, block entities, entity types and menus to
 * that bus, so their entries are created during registry setup. It then adds listeners in two
 * groups. Mod-bus listeners fill the creative tab and register network payload handlers. Game-bus
 * listeners (NeoForge.EVENT_BUS) handle block clicks, command registration, server ticks, server
 * shutdown and entity placement.
 */
package com.jalrilix;

import com.jalrilix.block.ModBlocks;
import com.jalrilix.blockentity.ModBlockEntities;
import com.jalrilix.command.JalrilixCommands;
import com.jalrilix.entity.ModEntities;
import com.jalrilix.event.JalrilixInteractionEvents;
import com.jalrilix.item.ModItems;
import com.jalrilix.menu.ModMenus;
import com.jalrilix.network.AutoPlaceNetwork;
import com.jalrilix.network.SchematicTransferNetwork;
import com.jalrilix.schematic.SchematicScanManager;
import com.mojang.logging.LogUtils;

import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

import org.slf4j.Logger;

@Mod(Jalrilix.MOD_ID)
public final class Jalrilix {
    public static final String MOD_ID = "jalrilix";
    public static final String MOD_NAME = "Jalrilix";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The bus parameter is the mod-specific bus, which is where deferred registers and payload
     * registration must attach; gameplay events go to the global NeoForge bus below.
     */
    public Jalrilix(IEventBus modEventBus) {
        ModBlocks.BLOCKS.register(modEventBus);
        ModItems.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        modEventBus.addListener(Jalrilix::addCreativeTabContents);

        modEventBus.addListener(SchematicTransferNetwork::onRegisterPayloadHandlers);
        modEventBus.addListener(AutoPlaceNetwork::onRegisterPayloadHandlers);

        // These handlers run on the game bus, so they receive per-world events such as clicks and
        // ticks rather than setup events.
        NeoForge.EVENT_BUS.addListener(JalrilixInteractionEvents::onLeftClickBlock);
        NeoForge.EVENT_BUS.addListener(JalrilixInteractionEvents::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(JalrilixCommands::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(SchematicScanManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(SchematicScanManager::onServerStopped);
        NeoForge.EVENT_BUS.addListener(AutoPlaceNetwork::onEntityPlace);
    }

    /**
     * Called once per creative tab; only the tools-and-utilities tab gets the mod's seven items,
     * and every other tab is left untouched.
     */
    private static void addCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept(ModItems.SCHEMATIC_WAND.get());
            event.accept(ModItems.BLUEPRINT.get());
            event.accept(ModItems.SCHEMATIC_TABLE.get());
            event.accept(ModItems.BUILD_CANNON.get());
            event.accept(ModItems.SPEED_UPGRADE.get());
            event.accept(ModItems.CONSTRUCTION_UPGRADE.get());
            event.accept(ModItems.DEMOLITION_UPGRADE.get());
        }
    }
}
