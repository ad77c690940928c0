/*
 * Registers the build projectile's entity type under the jalrilix namespace through a
 * DeferredRegister, and BUILD_PROJECTILE resolves to that type once registration has run.
 */
package com.jalrilix.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister.Entities ENTITY_TYPES = DeferredRegister.createEntities("jalrilix");

    /**
     * A 0.55 cube hitbox, a tracking range of 96, per-tick updates with velocity sent to clients,
     * no saving and no /summon.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BuildProjectileEntity>> BUILD_PROJECTILE =
            ENTITY_TYPES.registerEntityType("build_projectile", BuildProjectileEntity::new, MobCategory.MISC,
                    builder -> builder
                            .sized(0.55F, 0.55F)
                            .clientTrackingRange(96)
                            .updateInterval(1)
                            .setShouldReceiveVelocityUpdates(true)
                            .noSave()
                            .noSummon());

    private ModEntities() {
    }
}
