// Stand-in host part (the real game is not available here): the client steps of the boot.
package net.neoforged.fml.loading;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.bus.api.IEventBus;

final class ClientHooks {
    private ClientHooks() {
    }

    /** Fires the client registration events on the mod bus. */
    static void registerClient(IEventBus modBus) {
    }

    /** Opens the screen registered for the menu's type. */
    static void openScreen(AbstractContainerMenu menu) {
    }

    /** Joins the client to the started server. */
    static void joinClient(FMLLoader.Host host) {
    }
}
