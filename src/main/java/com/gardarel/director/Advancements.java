/*
 * Awards the mod's advancements in the lost_memory namespace from code. It grants one on login,
 * one or two when a sword or pickaxe is crafted, and others from a per-player tick that checks
 * elapsed world time, which shadows the player can see and which recorded structures are close by.
 * Every award goes through grant, which does nothing when the advancement id isn't registered or
 * is already done.
 */
package com.gardarel.director;

import com.gardarel.entity.ShadowEntity;
import com.gardarel.world.StalkerData;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Grants the mod's {@code lost_memory:*} advancements from code when the
 * player triggers them. Awarding an advancement that is already done is a
 * no-op.
 */
@EventBusSubscriber(modid = "lost_memory")
public final class Advancements {

    /** Horizontal and vertical distance within which a structure counts as visited. */
    private static final double STRUCTURE_RANGE = 40.0;

    private Advancements() {
    }

    /** Awards {@code lost_memory:<id>} to the player if not already done. */
    public static void grant(ServerPlayer player, String id) {
        // Without a server there is no advancement registry to look the id up in, so nothing is
        // awarded.
        if (player == null || player.getServer() == null) {
            return;
        }
        AdvancementHolder holder = player.getServer().getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("lost_memory", id));
        // The lookup yields null for an id that isn't registered under lost_memory, so a
        // misspelled id silently grants nothing.
        if (holder == null) {
            return;
        }
        // Only the criterion named done is awarded, so each advancement granted here relies on
        // having a criterion of that name.
        if (!player.getAdvancements().getOrStartProgress(holder).isDone()) {
            player.getAdvancements().award(holder, "done");
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // This fires on every login, but grant skips advancements that are already done, so
        // new_chapter is effectively awarded once.
        if (event.getEntity() instanceof ServerPlayer player) {
            grant(player, "new_chapter");
        }
    }

    @SubscribeEvent
    public static void onCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack crafted = event.getCrafting();
        // The two tag checks are independent, so an item in both tags would grant both
        // advancements.
        if (crafted.is(ItemTags.SWORDS)) {
            grant(player, "sword");
        }
        if (crafted.is(ItemTags.PICKAXES)) {
            grant(player, "pickaxe");
        }
    }

    /** Practical in-sight check: within 70 blocks, roughly in front of the view, unobstructed. */
    private static boolean sees(ServerPlayer player, Entity entity) {
        // Eye-to-eye vector from the player to the entity; its length is the distance tested
        // below.
        Vec3 to = entity.getEyePosition().subtract(player.getEyePosition());
        double distance = to.length();
        // The lower bound keeps the division in the next check away from a near-zero length.
        if (distance > 70.0 || distance < 0.001) {
            return false;
        }
        // Dot product of two unit vectors is the cosine of the angle between them; 0.75 admits
        // entities within about 41 degrees of the view direction.
        if (player.getLookAngle().dot(to.scale(1.0 / distance)) < 0.75) {
            return false;
        }
        return player.hasLineOfSight(entity);
    }

    /** Checks the time, visible shadows and nearby structures for advancements. */
    public static void tick(ServerLevel level, ServerPlayer player) {
        // Day time counts ticks and one full day is 24000 ticks, so this holds once the world has
        // run past its first day while the player is alive.
        if (level.getDayTime() >= 24000L && player.isAlive()) {
            grant(player, "first_day");
        }

        // The box reaches 70 blocks along each axis, so its corners lie farther than 70 blocks
        // away; sees then drops those by true distance.
        AABB near = player.getBoundingBox().inflate(70.0);
        for (ShadowEntity shadow : level.getEntitiesOfClass(ShadowEntity.class, near)) {
            if (!sees(player, shadow)) {
                continue;
            }
            // A Herobrine shadow only earns legend_spotted; the continue keeps it from also
            // counting as who_is_that or an origin-based advancement.
            if (shadow.isHerobrine()) {
                grant(player, "legend_spotted");
                continue;
            }
            grant(player, "who_is_that");
            if ("tree_peek".equals(shadow.origin())) {
                grant(player, "tree_peek");
            }
            if ("chase".equals(shadow.origin())) {
                grant(player, "chase");
            }
        }

        StalkerData data = StalkerData.get(level);
        for (StalkerData.Structure st : data.structures()) {
            double dx = st.pos().getX() - player.getX();
            double dz = st.pos().getZ() - player.getZ();
            // The horizontal check compares squared distances against a 40-block circle. For
            // example, dx = 30 and dz = 30 gives 1800, which exceeds 1600, so it is out of range
            // even though each axis is within 40.
            if (dx * dx + dz * dz > STRUCTURE_RANGE * STRUCTURE_RANGE
                    || Math.abs(st.pos().getY() - player.getY()) > STRUCTURE_RANGE) {
                continue;
            }
            String id = st.id();
            // The first match wins; any id containing campsite qualifies, while the other two must
            // match exactly.
            if (id.equals("oldvillagehouse1")) {
                grant(player, "old_village_house");
            } else if (id.contains("campsite")) {
                grant(player, "campsite");
            } else if (id.equals("rykhouse")) {
                grant(player, "ryke_house");
            }
        }
    }
}
