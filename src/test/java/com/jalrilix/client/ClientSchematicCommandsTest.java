/*
 * Runs the client-side jalrilix load and unload commands against a schematic written straight to
 * storage. It covers name completion, a successful load, a failed load that must keep the current
 * preview, and an unload. The file is deleted in finally whether or not an assertion fails.
 */
package com.jalrilix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrilix.TestGame;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicMetadata;
import com.jalrilix.schematic.SchematicBlock;
import com.jalrilix.schematic.SchematicStorage;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class ClientSchematicCommandsTest {
    @Test
    void loadSuggestsSavedNamesLoadsThePreviewAndUnloadDropsIt() throws Exception {
        // Gets the host first, for its side effect only, before storage is written.
        TestGame.host();
        // A 1 by 2 by 1 column of two stone cells.
        SchematicStorage.save(new SchematicData(new SchematicMetadata("client_cmd_tower", "Dev", "26.1", 3, 0L),
                1, 2, 1, List.of(Blocks.STONE.defaultBlockState()),
                List.of(new SchematicBlock(new BlockPos(0, 0, 0), 0), new SchematicBlock(new BlockPos(0, 1, 0), 0))));
        try {
            CommandDispatcher<CommandSourceStack> client = TestGame.host().localPlayer().connection.clientCommands();
            // Completion is asked for the partial name client_cmd; the list must hold this one
            // saved name and nothing else.
            List<String> suggested = client.getCompletionSuggestions(client.parse("jalrilix load client_cmd", null)).get()
                    .getList().stream().map(Suggestion::getText).toList();
            assertEquals(List.of("client_cmd_tower"), suggested);

            assertEquals(List.of("Schematic Loaded"), TestGame.command("jalrilix load client_cmd_tower"));
            assertTrue(ClientSchematicPlacement.hasLoadedSchematic());

            assertEquals(List.of("Jalrilix: Could not load schematic: Schematic not found: missing_one"),
                    TestGame.command("jalrilix load missing_one"));
            assertTrue(ClientSchematicPlacement.hasLoadedSchematic(), "a failed load keeps the previous preview");

            assertEquals(List.of("Jalrilix: Schematic preview unloaded."), TestGame.command("jalrilix unload"));
            assertFalse(ClientSchematicPlacement.hasLoadedSchematic());
        } finally {
            // Runs even when an assertion fails, so the saved file does not stay behind.
            SchematicStorage.delete("client_cmd_tower");
        }
    }
}
