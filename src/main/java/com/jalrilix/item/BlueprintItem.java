/*
 * Turns a stack of the registered blueprint item into a carrier for a schematic summary (name,
 * author, size, non-air block count, entity count, optional content hash) stored in the stack's
 * custom data component. create writes every key once; the static getters each copy the tag and
 * read one key back, falling back to "" or 0 when it is absent; appendHoverText builds the tooltip
 * from those getters. isBlueprint needs both the blueprint item and a non-blank schematic name, so
 * a bare blueprint stack with no data does not count.
 */
package com.jalrilix.item;

import com.jalrilix.schematic.SchematicData;
import com.jalrilix.schematic.SchematicMaterials;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

public final class BlueprintItem extends Item {
    /**
     * Tag keys inside the custom data; stacks written under one key name read back as "" or 0 if
     * the name changes.
     */
    private static final String KEY_SCHEMATIC = "jalrilix_schematic";
    private static final String KEY_AUTHOR = "author";
    private static final String KEY_SIZE_X = "size_x";
    private static final String KEY_SIZE_Y = "size_y";
    private static final String KEY_SIZE_Z = "size_z";
    private static final String KEY_BLOCKS = "blocks";
    private static final String KEY_ENTITIES = "entities";
    private static final String KEY_CONTENT_HASH = "content_hash";

    public BlueprintItem(Properties properties) {
        super(properties);
    }

    public static ItemStack create(String schematicName, SchematicData data) {
        // Passes an empty hash, which the blank check below treats as absent, so no content_hash
        // key is written.
        return create(schematicName, data, "");
    }

    public static ItemStack create(String schematicName, SchematicData data, String contentHash) {
        ItemStack stack = new ItemStack(ModItems.BLUEPRINT.get());
        // copyTag gives a mutable copy; the puts below only reach the stack when the new
        // CustomData is set afterwards.
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.putString(KEY_SCHEMATIC, schematicName);
        tag.putString(KEY_AUTHOR, data.metadata().author());
        tag.putInt(KEY_SIZE_X, data.sizeX());
        tag.putInt(KEY_SIZE_Y, data.sizeY());
        tag.putInt(KEY_SIZE_Z, data.sizeZ());
        // The non-air count is computed once here and afterwards only read back from the tag.
        tag.putLong(KEY_BLOCKS, SchematicMaterials.countNonAirBlocks(data));
        tag.putInt(KEY_ENTITIES, data.entities().size());
        // A null or blank hash leaves the key out, and getContentHash then returns "".
        if (contentHash != null && !contentHash.isBlank()) {
            tag.putString(KEY_CONTENT_HASH, contentHash);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        // The visible name comes from the metadata name, not from schematicName, which is what
        // getSchematicName returns.
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal("Blueprint: " + data.metadata().name()).withStyle(ChatFormatting.AQUA));
        return stack;
    }

    public static boolean isBlueprint(ItemStack stack) {
        return stack.is(ModItems.BLUEPRINT.get()) && !getSchematicName(stack).isBlank();
    }

    public static String getSchematicName(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        return tag.getStringOr(KEY_SCHEMATIC, "");
    }

    public static String getAuthor(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getStringOr(KEY_AUTHOR, "");
    }

    public static int getSizeX(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(KEY_SIZE_X, 0);
    }

    public static int getSizeY(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(KEY_SIZE_Y, 0);
    }

    public static int getSizeZ(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(KEY_SIZE_Z, 0);
    }

    public static long getBlockCount(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getLongOr(KEY_BLOCKS, 0L);
    }

    public static int getEntityCount(ItemStack stack) {
        // Only this getter clamps, so a stored -3 reads as 0 while the other numeric getters
        // return whatever was stored.
        return Math.max(0, stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getIntOr(KEY_ENTITIES, 0));
    }

    public static String getContentHash(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getStringOr(KEY_CONTENT_HASH, "");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> builder, TooltipFlag flag) {
        String schematic = getSchematicName(stack);
        // A blank name means no schematic was written, so only the red line is shown and the size
        // and count lines are skipped.
        if (schematic.isBlank()) {
            builder.accept(Component.literal("No schematic assigned").withStyle(ChatFormatting.RED));
            return;
        }
        builder.accept(Component.literal("Schematic: " + schematic).withStyle(ChatFormatting.GRAY));
        builder.accept(Component.literal("Size: " + getSizeX(stack) + " x " + getSizeY(stack) + " x " + getSizeZ(stack))
                .withStyle(ChatFormatting.DARK_GRAY));
        builder.accept(Component.literal("Blocks: " + getBlockCount(stack)).withStyle(ChatFormatting.DARK_GRAY));
        // The entity line is shown only for a positive count, and the author line only for a
        // non-blank author.
        if (getEntityCount(stack) > 0) {
            builder.accept(Component.literal("Entities: " + getEntityCount(stack)).withStyle(ChatFormatting.DARK_GRAY));
        }
        String author = getAuthor(stack);
        if (!author.isBlank()) {
            builder.accept(Component.literal("Author: " + author).withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
