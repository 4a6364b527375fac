/*
 * Declares the shadow entity type in a deferred register and, on the mod bus, supplies its
 * attribute set when entity attributes are gathered.
 */
package com.gardarel.registry;

import com.gardarel.entity.ShadowEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Entity types and their attribute registration.
 */
@EventBusSubscriber(modid = "lost_memory", bus = EventBusSubscriber.Bus.MOD)
public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "lost_memory");

    /**
     * Hitbox is 0.6 blocks wide and 2.2 tall; clientTrackingRange is in chunks, so clients within
     * 16 chunks receive it.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ShadowEntity>> SHADOW =
            ENTITY_TYPES.register("shadow", () -> EntityType.Builder
                    .<ShadowEntity>of(ShadowEntity::new, MobCategory.MISC)
                    .sized(0.6f, 2.2f)          // tall + thin
                    .fireImmune()
                    .clientTrackingRange(16)
                    .updateInterval(1)          // sync every tick
                    .build("shadow"));

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // SHADOW.get() resolves here because attribute creation is fired after registries are
        // filled; a living type with no entry here has no attribute supplier.
        event.put(SHADOW.get(), ShadowEntity.createAttributes().build());
    }
}
