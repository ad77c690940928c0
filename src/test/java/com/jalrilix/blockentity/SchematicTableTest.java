/*
 * Drives the schematic table end to end inside one shared test game: placing the table item on a
 * stone base, opening its menu on server and client, uploading a saved schematic in chunks, and
 * checking the blueprint's name, hash and tooltip. All tests use the host from TestGame and the
 * fixed positions BASE and TABLE, and cleanUp resets that shared world after each one. tableHouse
 * builds the schematic, upload sends it, and tooltip collects hover lines as plain strings. Chat
 * checks only look at lines added after a recorded ChatLog size.
 */
package com.jalrilix.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalrilix.TestGame;
import com.jalrilix.block.ModBlocks;
import com.jalrilix.item.BlueprintItem;
import com.jalrilix.item.ModItems;
import com.jalrilix.menu.SchematicTableMenu;
import com.jalrilix.network.SchematicUploadChunkPayload;
import com.jalrilix.schematic.SchematicBlock;
import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicEntity;
import com.jalrilix.schematic.SchematicMetadata;
import com.jalrilix.schematic.SchematicStorage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ChatLog;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SchematicTableTest {
    /**
     * Placing the table on BASE's top face puts it at TABLE, one block up.
     */
    private static final BlockPos BASE = new BlockPos(2000, 63, 0);
    private static final BlockPos TABLE = BASE.above();

    @AfterEach
    void cleanUp() throws IOException {
        FMLLoader.Host host = TestGame.host();
        // Both sides close their menus and the player returns near the origin, so the next test
        // starts with no open table menu.
        host.serverPlayer().closeContainer();
        host.localPlayer().closeContainer();
        host.serverPlayer().getInventory().clearContent();
        host.serverPlayer().setPos(0.5D, 64.0D, 0.5D);
        host.level().removeBlock(TABLE, false);
        host.level().removeBlock(BASE, false);
        // The saved file goes too, so each test saves table_house afresh.
        SchematicStorage.delete("table_house");
    }

    /** A small schematic: 3 x 2 x 1 with four solid blocks, two air cells and one armor stand. */
    static SchematicData tableHouse(String author, boolean withEntity) {
        BlockState air = Blocks.AIR.defaultBlockState();
        List<SchematicBlock> blocks = new ArrayList<>();
        // Palette indices point into the list at the constructor: 0 air, 1 stone, 2 oak planks.
        // The bottom row is three stone and the top row has planks only at x 1, giving 4 non-air
        // blocks and 2 air cells.
        for (int x = 0; x < 3; x++) {
            blocks.add(new SchematicBlock(new BlockPos(x, 0, 0), 1));
            blocks.add(new SchematicBlock(new BlockPos(x, 1, 0), x == 1 ? 2 : 0));
        }
        List<SchematicEntity> entities = withEntity
                ? List.of(new SchematicEntity("minecraft:armor_stand", 0.5D, 1.0D, 0.5D, 0.0F, 0.0F, null, null, null))
                : List.of();
        // The width, height and depth 3, 2, 1 are what the tooltip shows as "Size: 3 x 2 x 1".
        return new SchematicData(new SchematicMetadata("table_house", author, "26.1", 1, 0L), 3, 2, 1,
                List.of(air, Blocks.STONE.defaultBlockState(), Blocks.OAK_PLANKS.defaultBlockState()), blocks, List.of(), entities);
    }

    /** Sends a saved schematic the way ClientSchematicTransfer.sendChunks does. */
    static void upload(String name, int purpose, int containerId) throws IOException {
        byte[] bytes = SchematicStorage.readCompressedBytes(name);
        // Each call gets a new transfer id, so the two uploads in the first test go out as
        // separate transfers.
        UUID transferId = UUID.randomUUID();
        int size = SchematicUploadChunkPayload.MAX_CHUNK_BYTES;
        // Ceiling division. With a 1000-byte chunk size and 2500 bytes, count is (2500 + 999) /
        // 1000 = 3. The last slice is 2000 to 2500, cut short by Math.min. Empty input sends
        // nothing.
        int count = (bytes.length + size - 1) / size;
        for (int index = 0; index < count; index++) {
            ClientPacketDistributor.sendToServer(new SchematicUploadChunkPayload(purpose, containerId, transferId,
                    SchematicStorage.normalizeName(name), index, count, bytes.length,
                    Arrays.copyOfRange(bytes, index * size, Math.min(bytes.length, (index + 1) * size))));
        }
    }

    static List<String> tooltip(ItemStack stack) {
        List<String> lines = new ArrayList<>();
        // Every appended Component is flattened with getString so the tests compare plain text.
        stack.getItem().appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT,
                (Component line) -> lines.add(line.getString()), TooltipFlag.NORMAL);
        return lines;
    }

    @Test
    void placedTableOpensItsMenuAndAnUploadForItBecomesABlueprint() throws IOException {
        FMLLoader.Host host = TestGame.host();
        ServerPlayer player = host.serverPlayer();
        player.setPos(2000.5D, 64.0D, 2.5D);
        host.level().setBlock(BASE, Blocks.STONE.defaultBlockState(), 3);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(ModItems.SCHEMATIC_TABLE.get()));
        // A click on BASE's top face places the table and uses up the held item, as the next two
        // checks confirm.
        host.rightClickBlock(BASE, Direction.UP);
        assertSame(ModBlocks.SCHEMATIC_TABLE.get(), host.level().getBlockState(TABLE).getBlock());
        assertTrue(player.getMainHandItem().isEmpty());

        host.rightClickBlock(TABLE, Direction.UP);
        // assertInstanceOf returns the cast menu, so each side's menu is both checked and kept.
        SchematicTableMenu server = assertInstanceOf(SchematicTableMenu.class, player.containerMenu);
        SchematicTableMenu client = assertInstanceOf(SchematicTableMenu.class, host.localPlayer().containerMenu);
        assertSame(host.level().getBlockEntity(TABLE), server.table());
        assertSame(server.table(), client.table());
        // upload addresses the menu by this id, taken from the client side.
        assertEquals(server.containerId, client.containerId);

        SchematicStorage.save(tableHouse("Ava", true));
        // The hash is taken from the saved compressed bytes, and the blueprint must carry the same
        // value.
        String hash = SchematicStorage.sha256(SchematicStorage.readCompressedBytes("table_house"));
        // Only chat lines added after this count are compared.
        int before = ChatLog.lines().size();
        upload("table_house", SchematicUploadChunkPayload.PURPOSE_TABLE_CREATE, client.containerId);
        assertEquals(List.of("Jalrilix: Blueprint created for table_house."), TestGame.newChat(before));
        // Placing the table emptied the selected slot, and the new blueprint lands there.
        ItemStack blueprint = player.getInventory().getItem(player.getInventory().getSelectedSlot());
        assertTrue(blueprint.is(ModItems.BLUEPRINT.get()));
        assertEquals("Blueprint: table_house", blueprint.getHoverName().getString());
        assertEquals(hash, BlueprintItem.getContentHash(blueprint));
        assertEquals(List.of("Schematic: table_house", "Size: 3 x 2 x 1", "Blocks: 4", "Entities: 1", "Author: Ava"),
                tooltip(blueprint));

        // Broken while open, the table's menu closes at the next tick on both sides: a later press makes nothing.
        player.getInventory().clearContent();
        host.level().removeBlock(TABLE, false);
        host.server().tickServer();
        // The tick is what closes the menu; removing the block alone is not relied on.
        assertSame(player.inventoryMenu, player.containerMenu);
        assertNull(Minecraft.getInstance().gui.screen());
        before = ChatLog.lines().size();
        // This reuses the now-stale container id, so the upload is refused and the cleared
        // inventory stays empty.
        upload("table_house", SchematicUploadChunkPayload.PURPOSE_TABLE_CREATE, client.containerId);
        assertEquals(List.of("Jalrilix: Could not use local schematic: Schematic Table is no longer open"),
                TestGame.newChat(before));
        assertTrue(player.getInventory().isEmpty());
    }

    @Test
    void blueprintTooltipLeavesOutNoEntitiesAndABlankAuthorAndFlagsAnEmptyBlueprint() {
        // Called only to make sure the test game is running.
        TestGame.host();
        // An entity-free schematic and a blank author drop the Entities and Author lines.
        assertEquals(List.of("Schematic: table_house", "Size: 3 x 2 x 1", "Blocks: 4"),
                tooltip(BlueprintItem.create("table_house", tableHouse("", false), "")));
        // A bare blueprint stack has no assigned schematic.
        assertEquals(List.of("No schematic assigned"), tooltip(new ItemStack(ModItems.BLUEPRINT.get())));
    }
}
