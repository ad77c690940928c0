// Stand-in for Minecraft's client connection (the real game is not available here): a typed command
// runs on the client dispatcher when it parses there whole, else on the server as the player.
package net.minecraft.client.multiplayer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final CommandDispatcher<CommandSourceStack> clientCommands;
    private final MinecraftServer server;
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(CommandDispatcher<CommandSourceStack> clientCommands, MinecraftServer server, ServerPlayer serverPlayer) {
        this.clientCommands = clientCommands;
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    public CommandDispatcher<CommandSourceStack> clientCommands() {
        return clientCommands;
    }

    public void sendCommand(String command) {
        CommandSourceStack clientSource = new CommandSourceStack(server, null);
        ParseResults<CommandSourceStack> parse = clientCommands.parse(command, clientSource);
        if (parse.isComplete()) {
            try {
                clientCommands.execute(parse);
            } catch (CommandSyntaxException exception) {
                clientSource.sendFailure(Component.literal(exception.getMessage()));
            }
            return;
        }
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, serverPlayer), command);
    }

    /** The close-menu packet: the server player's menu closes too. */
    public void closeContainer() {
        serverPlayer.closeContainer();
    }
}
