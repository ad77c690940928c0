// Stand-in for Minecraft's armor stand (the real game is not available here): two hand items and
// four armor items, saved as HandItems and ArmorItems.
package net.minecraft.world.entity.decoration;

import java.util.Iterator;

import net.minecraft.core.NonNullList;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ArmorStand extends LivingEntity {
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public NonNullList<ItemStack> handItems() {
        return handItems;
    }

    public NonNullList<ItemStack> armorItems() {
        return armorItems;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        save(output.childrenList("HandItems"), handItems);
        save(output.childrenList("ArmorItems"), armorItems);
    }

    private static void save(ValueOutput.ValueOutputList list, NonNullList<ItemStack> items) {
        for (ItemStack stack : items) {
            ValueOutput child = list.addChild();
            if (!stack.isEmpty()) {
                child.store(ItemStack.MAP_CODEC, stack);
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        load(input.childrenListOrEmpty("HandItems"), handItems);
        load(input.childrenListOrEmpty("ArmorItems"), armorItems);
    }

    private static void load(Iterable<ValueInput> list, NonNullList<ItemStack> items) {
        Iterator<ValueInput> entries = list.iterator();
        for (int i = 0; i < items.size(); i++) {
            items.set(i, entries.hasNext() ? entries.next().read(ItemStack.MAP_CODEC).orElse(ItemStack.EMPTY) : ItemStack.EMPTY);
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }
}
