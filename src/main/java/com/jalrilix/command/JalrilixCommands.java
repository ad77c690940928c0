/*
 * Registers the /jalrilix command tree and sends each subcommand to a static handler that reports
 * back through the command source. Handlers that need a player resolve the caller with
 * getPlayerOrException, so console use fails before any work is done. The selection handlers read
 * and clear the per-player Selection that SelectionManager keys by UUID. Schematic names go
 * through SchematicStorage.normalizeName before save and delete, while info passes the raw
 * argument to load. Handlers return 1 on success and 0 on failure; list instead returns the number
 * of names it found.
 */
package com.jalrilix.command;

import com.jalrilix.item.ModItems;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicMaterials;
import com.jalrilix.schematic.SchematicScanManager;
import com.jalrilix.schematic.SchematicStorage;
import com.jalrilix.selection.Selection;
import com.jalrilix.selection.SelectionManager;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class JalrilixCommands {
    private JalrilixCommands() {
    }

    /**
     * Each name argument uses StringArgumentType.word(), so a name is a single word without
     * spaces, and Brigadier rejects other input before any handler runs.
     */
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("jalrilix")
                .then(Commands.literal("wand")
                        .executes(JalrilixCommands::giveWand))
                .then(Commands.literal("selection")
                        .then(Commands.literal("show")
                                .executes(JalrilixCommands::showSelection))
                        .then(Commands.literal("clear")
                                .executes(JalrilixCommands::clearSelection)))
                .then(Commands.literal("save")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(JalrilixCommands::saveSchematic)))
                .then(Commands.literal("list")
                        .executes(JalrilixCommands::listSchematics))
                .then(Commands.literal("delete")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(JalrilixCommands::deleteSchematic)))
                .then(Commands.literal("info")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(JalrilixCommands::showInfo))));
    }

    private static int giveWand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        ItemStack wand = new ItemStack(ModItems.SCHEMATIC_WAND.get());
        // Inventory.add returns false when the stack cannot be stored, and the wand is then
        // dropped at the player instead of being lost.
        if (!player.getInventory().add(wand)) {
            player.drop(wand, false);
        }

        context.getSource().sendSuccess(() -> Component.literal("Jalrilix schematic wand added to your inventory."), false);
        return 1;
    }

    private static int showSelection(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // An absent selection becomes null so that it shares one failure branch, which returns 0.
        Selection selection = SelectionManager.get(player.getUUID()).orElse(null);
        if (selection == null) {
            context.getSource().sendFailure(Component.literal("No Jalrilix selection yet."));
            return 0;
        }

        // Each corner is shown independently, so a half-made selection prints one position and
        // "not set" for the other.
        String first = selection.first().map(JalrilixCommands::format).orElse("not set");
        String second = selection.second().map(JalrilixCommands::format).orElse("not set");
        // The size segment is appended only when isComplete holds, because the dimensions and
        // volume need both corners.
        String sizeSuffix = selection.isComplete()
                ? " | Size: " + selection.sizeX() + " x " + selection.sizeY() + " x " + selection.sizeZ()
                + " (" + selection.volume() + " blocks)"
                : "";

        context.getSource().sendSuccess(() -> Component.literal("Position 1: " + first + " | Position 2: " + second + sizeSuffix), false);
        return 1;
    }

    private static int clearSelection(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        SelectionManager.clear(player.getUUID());
        context.getSource().sendSuccess(() -> Component.literal("Jalrilix selection cleared."), false);
        return 1;
    }

    private static int saveSchematic(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        Selection selection = SelectionManager.get(player.getUUID()).orElse(null);
        // A scan cannot start from a missing or half-set selection.
        if (selection == null || !selection.isComplete()) {
            context.getSource().sendFailure(Component.literal("Set both selection positions with the schematic wand first."));
            return 0;
        }

        String requestedName = StringArgumentType.getString(context, "name");
        // Exceptions from either normalizing the name or starting the scan are turned into a
        // failure message that carries the exception text.
        try {
            String safeName = SchematicStorage.normalizeName(requestedName);
            SchematicScanManager.start(player, selection, safeName);
            // The handler returns 1 as soon as start returns; any later outcome is reported by
            // SchematicScanManager, not here.
            return 1;
        } catch (IllegalArgumentException | IllegalStateException e) {
            context.getSource().sendFailure(Component.literal("Could not save schematic: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * No player is resolved here, so deletion also works from the console.
     */
    private static int deleteSchematic(CommandContext<CommandSourceStack> context) {
        String requestedName = StringArgumentType.getString(context, "name");
        try {
            String safeName = SchematicStorage.normalizeName(requestedName);
            // A false result from delete is read as "no such schematic", while I/O errors fall
            // through to the catch.
            if (!SchematicStorage.delete(safeName)) {
                context.getSource().sendFailure(Component.literal("Schematic not found: " + safeName));
                return 0;
            }

            // The message appends the .jalrilix extension to the normalized name.
            context.getSource().sendSuccess(() -> Component.literal("Deleted " + safeName + ".jalrilix"), false);
            return 1;
        } catch (IllegalArgumentException | IOException e) {
            context.getSource().sendFailure(Component.literal("Could not delete schematic: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Like delete, this needs no player.
     */
    private static int listSchematics(CommandContext<CommandSourceStack> context) {
        try {
            List<String> names = SchematicStorage.listNames();
            if (names.isEmpty()) {
                context.getSource().sendSuccess(() -> Component.literal("No .jalrilix schematics found."), false);
                return 1;
            }

            context.getSource().sendSuccess(() -> Component.literal(
                    "Jalrilix schematics (" + names.size() + "): " + String.join(", ", names)), false);
            // The result is the schematic count, so a chained command such as execute store result
            // receives the number of names. An empty list still returns 1.
            return names.size();
        } catch (IOException e) {
            context.getSource().sendFailure(Component.literal("Could not list schematics: " + e.getMessage()));
            return 0;
        }
    }

    private static int showInfo(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // A player is required because the block registry lookup passed to load comes from the
        // player's level.
        ServerPlayer player = context.getSource().getPlayerOrException();
        // The raw argument goes to load without normalizeName, unlike in save and delete.
        String name = StringArgumentType.getString(context, "name");

        try {
            SchematicData data = SchematicStorage.load(name,
                    player.level().registryAccess().lookupOrThrow(Registries.BLOCK));
            // There are two counts: the total of non-air blocks required, and the number of
            // entries countBlocks returns, which is reported as block types.
            long requiredBlocks = SchematicMaterials.countNonAirBlocks(data);
            int materialTypes = SchematicMaterials.countBlocks(data).size();

            context.getSource().sendSuccess(() -> Component.literal(
                    data.metadata().name()
                            + " | Author: " + data.metadata().author()
                            + " | Created in MC " + data.metadata().minecraftVersion()
                            + " | Size: " + data.sizeX() + " x " + data.sizeY() + " x " + data.sizeZ()
                            + " | Required blocks: " + requiredBlocks
                            + " | Block types: " + materialTypes), false);
            return 1;
        } catch (IOException | IllegalArgumentException e) {
            context.getSource().sendFailure(Component.literal("Could not load schematic: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Renders a position as "x, y, z"; for example, a BlockPos at 10, 64, -3 becomes "10, 64, -3".
     */
    private static String format(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }
}
