// Stand-in for Minecraft's SoundEvents: a plain host for the mod, not the game.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The game's own sounds that the mod plays, registered under their vanilla ids. */
public final class SoundEvents {
    /**
     * Only these sounds exist here; any other vanilla sound id is absent from the registry, unlike
     * the game, which registers them all.
     */
    public static final SoundEvent CREEPER_PRIMED = reg("entity.creeper.primed");
    public static final SoundEvent ZOMBIE_AMBIENT = reg("entity.zombie.ambient");
    public static final SoundEvent SKELETON_AMBIENT = reg("entity.skeleton.ambient");
    public static final SoundEvent ENDERMAN_STARE = reg("entity.enderman.stare");
    public static final SoundEvent WOODEN_DOOR_CLOSE = reg("block.wooden_door.close");
    public static final SoundEvent WOODEN_DOOR_OPEN = reg("block.wooden_door.open");
    public static final SoundEvent ZOMBIE_ATTACK_WOODEN_DOOR = reg("entity.zombie.attack_wooden_door");
    public static final SoundEvent CHEST_OPEN = reg("block.chest.open");
    public static final SoundEvent GLASS_BREAK = reg("block.glass.break");
    public static final SoundEvent FIRE_EXTINGUISH = reg("block.fire.extinguish");
    public static final SoundEvent STONE_BREAK = reg("block.stone.break");
    public static final SoundEvent STONE_STEP = reg("block.stone.step");
    public static final SoundEvent GRAVEL_STEP = reg("block.gravel.step");
    public static final SoundEvent DEEPSLATE_BREAK = reg("block.deepslate.break");
    public static final SoundEvent DEEPSLATE_STEP = reg("block.deepslate.step");

    private SoundEvents() {}

    private static SoundEvent reg(String path) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
