// Stand-in for Minecraft's EntityType: a plain host for the mod, not the game.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = vanilla("player", Builder.<Player>of(null, MobCategory.MISC).sized(0.6f, 1.8f),
            LivingEntity.createLivingAttributes().add(Attributes.MOVEMENT_SPEED, 0.1));
    public static final EntityType<Creeper> CREEPER = vanilla("creeper", Builder.of(Creeper::new, MobCategory.MONSTER).sized(0.6f, 1.7f),
            Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.25));
    public static final EntityType<Wolf> WOLF = vanilla("wolf", Builder.of(Wolf::new, MobCategory.CREATURE).sized(0.6f, 0.85f),
            Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.MAX_HEALTH, 8.0));
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Builder.of(Villager::new, MobCategory.MISC).sized(0.6f, 1.95f),
            Mob.createMobAttributes().add(Attributes.MOVEMENT_SPEED, 0.5));
    /**
     * ITEM gets no factory, so create on it gives null, unlike Minecraft, where the item type's
     * factory builds a new ItemEntity.
     */
    public static final EntityType<ItemEntity> ITEM = vanilla("item", Builder.<ItemEntity>of(null, MobCategory.MISC).sized(0.25f, 0.25f), null);

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final float width, height;

    private EntityType(Builder<T> b) {
        factory = b.factory; width = b.width; height = b.height;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, Builder<T> builder, AttributeSupplier.Builder attributes) {
        EntityType<T> type = builder.build(id);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id), type);
        if (attributes != null) DefaultAttributes.put(type, attributes.build());
        return type;
    }

    /** A new entity (none for the player and items, which the game makes itself) of this type in the level, not yet added to it. */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public float getWidth() { return width; }
    public float getHeight() { return height; }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this)); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
            private float width = 0.6f, height = 1.8f;

        /**
         * The category is dropped and never stored, unlike Minecraft, which keeps it for spawning
         * and mob caps.
         */
        private Builder(EntityFactory<T> factory, MobCategory category) { this.factory = factory; }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        /**
         * These three setters return the builder and change nothing, unlike Minecraft, where they
         * set fire immunity, tracking range and update interval.
         */
        public Builder<T> fireImmune() { return this; }
        public Builder<T> clientTrackingRange(int chunks) { return this; }
        public Builder<T> updateInterval(int ticks) { return this; }
        public EntityType<T> build(String id) { return new EntityType<>(this); }
    }
}
