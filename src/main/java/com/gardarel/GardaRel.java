/*
 * Mod entry point: the constructor receives the mod event bus and attaches the entity, attachment
 * and sound registries to it so their entries are registered during loading.
 */
package com.gardarel;

import com.gardarel.registry.ModAttachments;
import com.gardarel.registry.ModEntities;
import com.gardarel.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(GardaRel.MOD_ID)
public class GardaRel {
    public static final String MOD_ID = "lost_memory";

    public GardaRel(IEventBus modBus) {
        ModEntities.ENTITY_TYPES.register(modBus);
        ModAttachments.ATTACHMENT_TYPES.register(modBus);
        ModSounds.SOUNDS.register(modBus);
    }
}
