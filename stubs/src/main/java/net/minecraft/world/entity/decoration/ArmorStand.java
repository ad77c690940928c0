// Stand-in for Minecraft's armor stand (the real game is not available here): two hand items and
// four armor items, saved as the current data format does, in an "equipment" compound by slot.
package net.minecraft.world.entity.decoration;

import java.util.Optional;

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
    private static final String[] HAND_SLOTS = {"mainhand", "offhand"};
    private static final String[] ARMOR_SLOTS = {"feet", "legs", "chest", "head"};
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
        // Only equipment is saved; Minecraft's armor stand also writes its pose and flags such as
        // Invisible, Small and ShowArms.
        ValueOutput equipment = output.child("equipment");
        save(equipment, HAND_SLOTS, handItems);
        save(equipment, ARMOR_SLOTS, armorItems);
    }

    private static void save(ValueOutput equipment, String[] slots, NonNullList<ItemStack> items) {
        for (int i = 0; i < slots.length; i++) {
            if (!items.get(i).isEmpty()) {
                equipment.child(slots[i]).store(ItemStack.MAP_CODEC, items.get(i));
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        Optional<ValueInput> equipment = input.child("equipment");
        load(equipment, HAND_SLOTS, handItems);
        load(equipment, ARMOR_SLOTS, armorItems);
    }

    private static void load(Optional<ValueInput> equipment, String[] slots, NonNullList<ItemStack> items) {
        for (int i = 0; i < slots.length; i++) {
            String slot = slots[i];
            items.set(i, equipment.flatMap(saved -> saved.child(slot)).flatMap(saved -> saved.read(ItemStack.MAP_CODEC))
                    .orElse(ItemStack.EMPTY));
        }
    }

    /**
     * Ignores all damage, whereas Minecraft's armor stand can be broken by it and drop its items.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }
}
