// Stand-in for Minecraft's ServerPlayer (the real game is not available here): the server side of
// the one player; opening a menu builds the client menu from the buffer it writes, and its tick
// closes a menu that is no longer valid.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** Host hook: the client side's answer to a menu opened on the server. */
    public static MenuOpener clientMenuOpener = (player, menu, data, title) -> { };
    /** Host hook: the client side's answer to a menu the server closed. */
    public static Runnable clientMenuCloser = () -> { };
    private int containerCounter;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile, null);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        // The current menu is not closed first, unlike Minecraft, which closes it before building
        // the new one.
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
        extraData.accept(buffer);
        clientMenuOpener.open(this, menu, buffer.toByteArray(), provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buffer -> { });
    }

    /** Each tick, a menu that is no longer valid closes on both sides. */
    @Override
    public void tick() {
        super.tick();
        if (!containerMenu.stillValid(this)) {
            closeContainer();
            clientMenuCloser.run();
        }
    }

    @Override
    public void closeContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    @FunctionalInterface
    public interface MenuOpener {
        void open(ServerPlayer player, AbstractContainerMenu serverMenu, byte[] data, Component title);
    }
}
