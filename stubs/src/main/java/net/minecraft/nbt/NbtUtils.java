// Stand-in for Minecraft's NbtUtils (the real game is not available here): block states as
// {Name, Properties}.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getProperties().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Property property : state.getProperties()) {
                properties.putString(property.getName(), property.getName(state.getValue(property)));
            }
            tag.put("Properties", properties);
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        String name = tag.getStringOr("Name", "");
        Identifier id = Identifier.tryParse(name);
        if (id == null) {
            return Blocks.AIR.defaultBlockState();
        }
        var holder = blocks.get(ResourceKey.create(Registries.BLOCK, id));
        if (holder.isEmpty()) {
            return Blocks.AIR.defaultBlockState();
        }
        BlockState state = holder.get().value().defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (String key : properties.keySet()) {
            Property property = state.getBlock().getStateDefinition().getProperty(key);
            if (property != null) {
                var value = property.getValue(properties.getStringOr(key, ""));
                // A property value that fails to parse is skipped silently here, while the game's
                // readBlockState logs a warning before it skips the value.
                if (value.isPresent()) {
                    state = state.setValue(property, (Comparable) value.get());
                }
            }
        }
        return state;
    }
}
