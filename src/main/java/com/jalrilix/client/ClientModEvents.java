/*
 * Client-only event subscriber for the jalrilix mod id that wires up the mod's client pieces as
 * the loader fires each registration event. It registers renderers for the build projectile entity
 * and the build cannon block entity, screens for the schematic table and build cannon menus, and
 * the mod's key mappings in their own category.
 */
package com.jalrilix.client;

import com.jalrilix.blockentity.ModBlockEntities;
import com.jalrilix.client.renderer.BuildCannonRenderer;
import com.jalrilix.client.renderer.BuildProjectileRenderer;
import com.jalrilix.entity.ModEntities;
import com.jalrilix.menu.BuildCannonMenu;
import com.jalrilix.menu.ModMenus;
import com.jalrilix.menu.SchematicTableMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Dist.CLIENT keeps this subscriber off dedicated servers, where the renderer and screen classes
 * it references are not available.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "jalrilix")
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void onRegisterEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.BUILD_PROJECTILE.get(), BuildProjectileRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BUILD_CANNON.get(), BuildCannonRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // The typed lambda parameters pin each factory to its menu type, so each menu opens its
        // own screen class.
        event.register(
            ModMenus.SCHEMATIC_TABLE.get(),
            (SchematicTableMenu menu, Inventory inventory, Component title) ->
                new SchematicTableScreen(menu, inventory, title)
        );
        event.register(
            ModMenus.BUILD_CANNON.get(),
            (BuildCannonMenu menu, Inventory inventory, Component title) ->
                new BuildCannonScreen(menu, inventory, title)
        );
    }

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Registers the shared category used by the mappings below.
        event.registerCategory(JalrilixKeyMappings.CATEGORY);
        // A mapping left out of this list is not registered with the game, so it won't show in the
        // controls screen.
        event.register(JalrilixKeyMappings.OPEN_WAND_UI);
        event.register(JalrilixKeyMappings.MOVE_FORWARD);
        event.register(JalrilixKeyMappings.MOVE_BACKWARD);
        event.register(JalrilixKeyMappings.MOVE_LEFT);
        event.register(JalrilixKeyMappings.MOVE_RIGHT);
        event.register(JalrilixKeyMappings.MOVE_UP);
        event.register(JalrilixKeyMappings.MOVE_DOWN);
        event.register(JalrilixKeyMappings.ROTATE_LEFT);
        event.register(JalrilixKeyMappings.ROTATE_RIGHT);
        event.register(JalrilixKeyMappings.MIRROR_X);
        event.register(JalrilixKeyMappings.MIRROR_Z);
        event.register(JalrilixKeyMappings.TOGGLE_MOVE_STEP);
    }
}
