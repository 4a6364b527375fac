/*
 * Holds nearby mobs motionless around a player for a fixed span, then lets them go. start scans a
 * cube around the player, freezes each eligible mob by turning its AI off and tagging it, and
 * records it in a per-player State. The player tick handler rescans once a second and turns every
 * held mob toward the nearest staring player. It ends the stare when time runs out, the player
 * dies or the player changes level. ACTIVE maps players to their stares, and FROZEN is shared by
 * all stares, so a mob is held by at most one. The other handlers cancel mob damage and undo
 * freezes left on mobs that die, log out or are saved.
 */
package com.gardarel.director;

import com.gardarel.entity.ShadowEntity;
import com.gardarel.network.Cues;
import com.gardarel.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Mass stare: freezes every eligible mob near the player for ~35 seconds.
 * They stand still and track the nearest staring player with their heads.
 * Mob damage to the player is cancelled meanwhile. When it ends normally the
 * player's screen darkens and a thought follows.
 *
 * The freeze uses NoAI + a "lost_memory_frozen" tag; mobs that join the world
 * still carrying the tag are released.
 */
@EventBusSubscriber(modid = "lost_memory")
public class StareEvent {

    /**
     * Counted in game ticks: 700 ticks at the normal 20 ticks per second is 35 seconds.
     */
    public static final int DURATION_TICKS = 700; // 35s
    /**
     * Used to inflate the player's bounding box on every side, so the search region is a box
     * roughly 200 blocks across centred on the player.
     */
    private static final double RANGE = 100.0;
    private static final String TAG = "lost_memory_frozen";

    /**
     * One stare: the level it runs in, the game time at which it ends, and the mobs it currently
     * holds.
     */
    private static class State {
        final ServerLevel level;
        final long end;
        final List<Mob> mobs = new ArrayList<>();
        State(ServerLevel level, long end) { this.level = level; this.end = end; }
    }
    /**
     * Keyed by player UUID; an entry exists only while that player's stare runs, which is what
     * isActive checks.
     */
    private static final Map<UUID, State> ACTIVE = new HashMap<>();
    // UUIDs of mobs currently held frozen.
    private static final Set<UUID> FROZEN = new HashSet<>();

    public static boolean isActive(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** Freeze every eligible mob around the player. Returns how many held. */
    public static int start(ServerLevel level, ServerPlayer player, int minMobs) {
        // A second start for the same player does nothing, so one player never has two States.
        if (isActive(player)) return 0;
        State s = new State(level, level.getGameTime() + DURATION_TICKS);
        scan(s, player);
        // scan has already frozen the mobs it found, so a stare that is too small must unfreeze
        // them before giving up.
        if (s.mobs.size() < minMobs) {
            for (Mob m : s.mobs) release(m);
            return 0;
        }
        ACTIVE.put(player.getUUID(), s);
        Cues.play(player, ModSounds.STATIC, 0.8f);
        Cues.play(player, ModSounds.HEARTBEAT_SHORT, 0.8f);
        Advancements.grant(player, "stare");
        player.displayClientMessage(Component.literal("Everything is watching you.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
        return s.mobs.size();
    }

    /** Your own tamed animals are left alone. */
    private static boolean isOwnPet(Mob m, ServerPlayer player) {
        return m instanceof TamableAnimal t && t.isTame() && t.isOwnedBy(player);
    }

    private static void scan(State s, ServerPlayer player) {
        // Dead or removed mobs are dropped from the list but not released.
        s.mobs.removeIf(Mob::isRemoved);
        s.mobs.removeIf(m -> !m.isAlive());
        // Mobs that already have no AI are skipped, so a mob made AI-less by other means is never
        // frozen here and later woken by release. Mobs in FROZEN belong to this or another
        // player's stare and are not taken twice.
        List<Mob> near = s.level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(RANGE),
                m -> m.isAlive() && !(m instanceof ShadowEntity)
                        && !(m instanceof EnderDragon) && !(m instanceof WitherBoss)
                        && !m.isNoAi() && !FROZEN.contains(m.getUUID())
                        && !isOwnPet(m, player));
        for (Mob m : near) { freeze(m); s.mobs.add(m); }
    }

    private static void freeze(Mob m) {
        // With AI off the mob neither moves nor picks targets. The target and path are also
        // cleared so nothing left over acts on it. The tag lets onJoin and end find the mob again
        // even when it is missing from every State.
        m.setNoAi(true);
        m.setTarget(null);
        m.getNavigation().stop();
        m.addTag(TAG);
        FROZEN.add(m.getUUID());
        // A negative swell direction makes the creeper's fuse count down instead of up.
        if (m instanceof Creeper c) c.setSwellDir(-1); // stop swelling
    }

    private static void release(Mob m) {
        m.setNoAi(false);
        m.removeTag(TAG);
        FROZEN.remove(m.getUUID());
    }

    public static void end(ServerPlayer player) {
        // Removing the entry first means a second call for the same player, for example from death
        // and then the tick handler, returns here with nothing to do.
        State s = ACTIVE.remove(player.getUUID());
        if (s == null) return;
        for (Mob m : s.mobs) release(m);
        // safety net: release any that slipped through, but not those another stare still holds
        for (Mob m : s.level.getEntitiesOfClass(Mob.class,
                player.getBoundingBox().inflate(128.0),
                x -> x.getTags().contains(TAG) && !FROZEN.contains(x.getUUID()))) release(m);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        State s = ACTIVE.get(player.getUUID());
        if (s == null) return;
        if (!player.isAlive() || player.serverLevel() != s.level
                || s.level.getGameTime() >= s.end) {
            // The stare counts as completed only when it timed out while the player was alive and
            // still in the stare's level. Death or a level change ends it with no blackout or
            // thought.
            boolean completed = player.isAlive() && player.serverLevel() == s.level;
            end(player);
            if (completed) {
                SanityEffects.darken(player); // the blackout after
                // The thought is delayed by 60 to 119 ticks, about 3 to 6 seconds, after the
                // blackout.
                Thoughts.thinkLater(s.level, player, Thoughts.AFTER_STARE,
                        60 + s.level.random.nextInt(60), 0.7);
            }
            return;
        }
        // Re-scan occasionally for new arrivals.
        if (player.tickCount % 20 == 0) scan(s, player);
        // Each frozen mob turns toward the nearest active looker.
        for (Mob m : s.mobs) {
            // Removed mobs stay in the list until the next rescan, so they are skipped here.
            if (m.isRemoved() || !m.isAlive()) continue;
            // Starts with the stare's own player and replaces it with any other player who has a
            // running stare in the same level and is closer.
            ServerPlayer nearest = player;
            double bestD = player.distanceToSqr(m);
            for (UUID id : ACTIVE.keySet()) {
                ServerPlayer other = s.level.getServer().getPlayerList().getPlayer(id);
                if (other != null && other.serverLevel() == s.level
                        && other.distanceToSqr(m) < bestD) {
                    nearest = other; bestD = other.distanceToSqr(m);
                }
            }
            double dx = nearest.getX() - m.getX();
            double dz = nearest.getZ() - m.getZ();
            double dy = nearest.getEyeY() - m.getEyeY();
            // atan2 gives the angle from the +X axis, and subtracting 90 converts it to the game's
            // yaw, where 0 faces +Z. For a target straight along +Z, dx=0 and dz=1, so 90 - 90 =
            // 0.
            float yaw = (float) (Mth.atan2(dz, dx) * (180 / Math.PI)) - 90f;
            // Negated because the game's pitch is negative when looking up. A target 1 block
            // higher and 1 block away gives atan2(1,1)=45, so the pitch is -45.
            float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180 / Math.PI));
            m.setYRot(yaw);
            m.setYBodyRot(yaw);
            m.setYHeadRot(yaw);
            m.setXRot(pitch);
            // Repeated every tick so the creeper's fuse keeps counting down while it is held.
            if (m instanceof Creeper c) c.setSwellDir(-1);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isActive(player)) return;
        // Mobs can't hurt you during the stare; other damage still applies.
        if (event.getSource().getEntity() instanceof Mob) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) return;
        // Loaded mobs still carrying the tag were saved mid-stare and no longer belong to any
        // State, so they are freed on arrival.
        if (event.getEntity() instanceof Mob m
                && m.getTags().contains(TAG)) release(m);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) end(player);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) end(player);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Releasing before the server saves means mobs are not written out with their AI off. The
        // maps are static, so they are cleared for the next server run in the same process.
        for (State s : ACTIVE.values()) for (Mob m : s.mobs) release(m);
        ACTIVE.clear();
        FROZEN.clear();
    }
}
