package com.gardarel.director;

import com.gardarel.entity.ShadowEntity;
import com.gardarel.network.Cues;
import com.gardarel.registry.ModAttachments;
import com.gardarel.registry.ModEntities;
import com.gardarel.registry.ModSounds;
import com.gardarel.world.StalkerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-side sanity controller: once a second it updates each overworld player's sanity from
 * their surroundings and, outside the grace period, runs the horror event passes.
 */
@EventBusSubscriber(modid = "lost_memory")
public class SanityDirector {

    /** Restlessness cooldown (game ticks) per stage (index 0 unused). */
    private static final long[] SIGHTING_COOLDOWN = {Long.MAX_VALUE, 13_000L, 8_000L, 5_000L};
    /** Distance (blocks) at which the restlessness Shadow appears away, per stage index. */
    private static final double[] SPAWN_DISTANCE = {0, 52.0, 36.0, 22.0};
    /** Distance (blocks) at which the Shadow halts to read as a watcher, per stage index. */
    private static final double[] STOP_DISTANCE = {0, 40.0, 24.0, 12.0};
    private static final long TRACE_COOLDOWN = 7_200L;
    private static final Map<UUID, Integer> DRAIN_STREAK = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Player ticks run 20 times a second, so this gates the work to once per second, staggered
        // by each player's own tickCount.
        if (player.tickCount % 20 != 0) return;
        ServerLevel level = player.serverLevel();
        if (level.dimension() != Level.OVERWORLD) return;
        if (player.isSpectator()) return;

        StalkerData data = StalkerData.get(level);
        long now = level.getGameTime();
        int stage = Dread.stage(level, data);
        boolean grace = Dread.grace(level, data);

        detectBedHome(player, data, now);

        int depth = CaveEvents.depth(level, player.blockPosition());
        double sanity = updateSanity(level, player, stage, depth);
        // This runs before the grace check, so low sanity slows a player even during grace.
        if (sanity <= 20.0) SanityEffects.slow(player);

        Thoughts.tick(level, player, now);
        Advancements.tick(level, player);

        // Grace period: sanity only, no events.
        if (grace) return;

        // Quiet days skip events; the day's intensity decides how many event passes run.
        DayPlan.Plan plan = DayPlan.get(level, player);
        if (plan.quiet) return;
        double evSan = Dread.eventSanity(level, sanity, stage);
        DayPlan.tickForced(level, player, stage, now);
        // Example: intensity 1.3 always runs one pass and a second pass 30% of the time.
        double m = plan.intensity;
        // Run the event pass floor(m) times plus a Bernoulli for the fractional remainder.
        int runs = (int) Math.floor(m) + (level.random.nextDouble() < (m - Math.floor(m)) ? 1 : 0);
        for (int i = 0; i < runs; i++) runEvents(level, player, data, stage, sanity, evSan, depth, now);
    }

    private static void runEvents(ServerLevel level, ServerPlayer player, StalkerData data, int stage,
                                  double sanity, double evSan, int depth, long now) {
        // Passes may repeat within one second. The time-gated sounds then play at most once, but
        // each random roll below gets another chance.
        playAtmosphere(level, player, evSan, now);
        CaveEvents.tick(level, player, stage, evSan, now, depth);
        SanityEffects.tick(level, player, sanity, evSan, stage, now);
        RandomEvents.tick(level, player, stage, evSan, now);
        StructureEvents.tick(level, player, stage, now);

        // Roughly a 1 in 120 chance per pass, with at least 7,200 game ticks (6 minutes at 20
        // ticks per second) between traces.
        if (evSan <= 75.0 && now - data.lastTraceTick() > TRACE_COOLDOWN && level.random.nextInt(120) == 0) {
            playTrace(level, player);
            for (ServerPlayer other : Shared.others(level, player)) playTrace(level, other);
            data.recordTrace(now);
        }

        // The stage indexes SIGHTING_COOLDOWN, so it must be 1 to 3 here. The 128-block check
        // keeps Shadows from stacking around one player.
        if (stage >= 1 && evSan <= 70.0 && now - data.lastSightingTick() >= Dread.cool(level, SIGHTING_COOLDOWN[stage])
                && level.random.nextInt(45) == 0
                && level.getEntitiesOfClass(ShadowEntity.class, player.getBoundingBox().inflate(128.0)).isEmpty()) {
            // Other players get a sighting only when this player's spawn succeeds.
            if (spawnSighting(level, player, stage)) {
                data.recordSightingSent(now);
                // The other players get a sighting too, unless a Shadow is already near them.
                for (ServerPlayer other : Shared.others(level, player)) {
                    if (level.getEntitiesOfClass(ShadowEntity.class, other.getBoundingBox().inflate(128.0)).isEmpty()) {
                        spawnSighting(level, other, stage);
                    }
                }
            }
        }

        HomeHaunter.tick(level, player, data, stage, now);
        HomeHaunter.tickPresent(level, player, data, stage, evSan, now);
    }

    /** Register an overworld respawn point as a home. */
    private static void detectBedHome(ServerPlayer player, StalkerData data, long now) {
        BlockPos respawn = player.getRespawnPosition();
        if (respawn != null && player.getRespawnDimension() == Level.OVERWORLD) {
            // The advancement is granted only when the position is newly added.
            if (data.addHomeIfNew(respawn, now)) Advancements.grant(player, "base");
        }
    }

    /**
     * One sweep of the player's surroundings: counts of nearby soul lights, soul blocks and normal
     * lights, whether lava is close, and {@code disc}, the music modifier of nearby jukeboxes, where
     * a draining disc outweighs a comforting one.
     */
    private static final class Surroundings {
        int soulLights, soulBlocks, normalLights;
        boolean lavaNear;
        double disc;
    }

    private static Surroundings look(ServerLevel level, BlockPos c) {
        Surroundings s = new Surroundings();
        double dread = 0, comfort = 0;
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-8, -3, -8), c.offset(8, 3, 8))) {
            BlockState bs = level.getBlockState(p);
            if (bs.isAir()) continue;
            Block b = bs.getBlock();
            // Squared distances: 36 means within 6 blocks and 16 within 4, inside the ±8 by ±3
            // sweep box of 17x17x7 blocks.
            double d2 = p.distSqr(c);
            if (b == Blocks.SOUL_TORCH || b == Blocks.SOUL_WALL_TORCH || b == Blocks.SOUL_LANTERN
                    || b == Blocks.SOUL_CAMPFIRE) {
                if (d2 <= 36.0) s.soulLights++;
            } else if (b == Blocks.SOUL_SAND || b == Blocks.SOUL_SOIL || b == Blocks.SOUL_FIRE) {
                if (d2 <= 16.0) s.soulBlocks++;
            } else if (b == Blocks.TORCH || b == Blocks.WALL_TORCH || b == Blocks.LANTERN || b == Blocks.CAMPFIRE) {
                if (d2 <= 36.0) s.normalLights++;
            } else if (b == Blocks.LAVA) {
                if (d2 <= 16.0) s.lavaNear = true;
            } else if (b == Blocks.JUKEBOX) {
                if (bs.getValue(JukeboxBlock.HAS_RECORD)
                        && level.getBlockEntity(p) instanceof JukeboxBlockEntity jb) {
                    ItemStack rec = jb.getTheItem();
                    // Every draining disc in range takes the most negative value, and one draining
                    // disc hides all comforting ones.
                    if (rec.is(Items.MUSIC_DISC_11)) dread = Math.min(dread, -0.8);
                    else if (rec.is(Items.MUSIC_DISC_5)) dread = Math.min(dread, -0.4);
                    else comfort = 0.4;
                }
            }
        }
        s.disc = dread < 0 ? dread : comfort;
        return s;
    }

    private static double updateSanity(ServerLevel level, ServerPlayer player, int stage, int depth) {
        UUID id = player.getUUID();
        BlockPos pos = player.blockPosition();
        int blockLight = level.getBrightness(LightLayer.BLOCK, pos);
        boolean daylight = level.isDay() && level.canSeeSky(pos);
        boolean dark = level.getMaxLocalRawBrightness(pos) <= 4;
        boolean underground = depth >= 4;
        boolean alone = level.players().stream()
                .noneMatch(p -> p != player && p.distanceToSqr(player) < 32.0 * 32.0);
        boolean shadowNear = !level.getEntitiesOfClass(ShadowEntity.class, player.getBoundingBox().inflate(48.0))
                .isEmpty();
        Surroundings sur = look(level, pos);
        double armor = Mth.clamp(player.getArmorValue() / 20.0, 0.0, 1.0);

        // === Base change from light ===
        double delta;
        if (blockLight >= 8) {
            delta = underground ? 0.5 : 1.0;
            // Soul light alone doesn't soothe.
            if (sur.soulLights > 0 && sur.normalLights == 0) delta = 0.0;
        } else if (daylight) {
            delta = 0.5;
        } else if (dark) {
            // True darkness: drain grows with stage and is softened underground, where the cave
            // drain below adds on top.
            delta = -0.5 * (1.0 + 0.3 * stage) * (underground ? 0.6 : 1.0);
        } else {
            delta = Dread.night(level) ? -0.3 : -0.1;
        }

        // Sustained-dark ramp + armor.
        int streak = DRAIN_STREAK.getOrDefault(id, 0);
        if (delta < 0) {
            streak++;
            // The ramp counts seconds of negative base light, capped at 60, so a drain grows by up
            // to 1.75 times. For example, a streak of 40 gives 1.5 times, and full armor (20
            // points) then scales that by 0.7.
            delta *= 1.0 + Math.min(streak, 60) / 80.0;
            delta *= 1.0 - 0.30 * armor;
        } else {
            streak = 0;
        }
        DRAIN_STREAK.put(id, streak);

        // Being underground drains extra, more with depth and below y=0; armor softens it.
        if (underground) {
            // Example at depth 30 below y=0: 0.25 + 0.30 + 0.15 = 0.70, and full armor cuts it to
            // 0.14.
            double undergroundDepth = 0.25 + 0.01 * Math.min(depth, 80) + (player.getBlockY() < 0 ? 0.15 : 0.0);
            delta -= undergroundDepth * (1.0 - 0.80 * armor);
        }

        // Companionship: nearby tamed animals eases the isolation, a wolf at heel more than most.
        double companionship = 0.0;
        for (TamableAnimal a : level.getEntitiesOfClass(TamableAnimal.class,
                player.getBoundingBox().inflate(16.0), t -> t.isAlive() && t.isTame() && t.isOwnedBy(player))) {
            companionship += a instanceof Wolf ? 1.0 : 0.5;
        }
        // Capped at 3, for example three wolves: +0.75, and any remaining drain is cut by 45%.
        companionship = Math.min(companionship, 3.0);
        if (companionship > 0) {
            delta += 0.25 * companionship;
            if (delta < 0) delta *= 1.0 - 0.15 * companionship;
        }

        // === Music discs: comfort or confirmation of horror ===
        if (sur.disc < 0 || delta < 0.5) delta += sur.disc;

        // === Soul light corrodes on top of the light rule ===
        if (sur.soulLights > 0) delta -= 0.4;
        // This applies even when the light rule already set delta to 0 because of soul light.
        if (sur.soulBlocks > 0) delta -= 0.3;
        // Being underwater drains.
        if (player.isUnderWater()) delta -= 0.4;

        // === Sprinting or holding a book slows a drain ===
        if (delta < 0) {
            // The two factors stack: sprinting with a book leaves 0.24 of the drain.
            if (player.isSprinting()) delta *= 0.4;
            if (holdingBook(player)) delta *= 0.6;
        }

        // === Solitude & safety ===
        if (delta < 0 && !alone) delta *= 0.5;
        // These penalties come after the company halving, so they are never halved.
        if (shadowNear) delta -= 0.5;
        if (player.getHealth() < player.getMaxHealth() * 0.5f) delta -= 0.1;
        int food = player.getFoodData().getFoodLevel();
        if (food <= 0) delta -= 0.4;
        else if (food <= 6) delta -= 0.15;

        if (StareEvent.isActive(player)) delta -= 1.2;

        // === Lava nearby freezes sanity; sleeping restores it quickly ===
        if (sur.lavaNear) delta = 0.0;
        // Set last, so sleeping overrides the lava freeze and every earlier term.
        if (player.isSleeping()) delta = 5.0;

        // The stored value always stays between 0 and 100.
        double sanity = Mth.clamp(player.getData(ModAttachments.SANITY) + delta, 0.0, 100.0);
        player.setData(ModAttachments.SANITY, sanity);
        return sanity;
    }

    private static boolean holdingBook(ServerPlayer player) {
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        return isBook(main) || isBook(off);
    }

    private static boolean isBook(ItemStack s) {
        return s.is(Items.BOOK) || s.is(Items.WRITTEN_BOOK) || s.is(Items.WRITABLE_BOOK)
                || s.is(Items.ENCHANTED_BOOK);
    }

    // === Per-player atmosphere ===

    private static final Map<UUID, Long> NEXT_AMBIENT = new HashMap<>();
    private static final Map<UUID, Long> NEXT_HEARTBEAT = new HashMap<>();

    private static void playAtmosphere(ServerLevel level, ServerPlayer player, double sanity, long now) {
        UUID id = player.getUUID();
        if (sanity <= 30.0 && now >= NEXT_HEARTBEAT.getOrDefault(id, 0L)) {
            Cues.play(player, ModSounds.HEARTBEAT, 0.7F);
            // The heartbeat's own 428 ticks plus 600 to 1,799 more: the next one comes 1,028 to 2,227 ticks later.
            NEXT_HEARTBEAT.put(id, now + ModSounds.HEARTBEAT_TICKS + 600L + level.random.nextInt(1200));
        }
        if (sanity <= 85.0) {
            Long next = NEXT_AMBIENT.get(id);
            // The first time sanity drops to 85 or below, a delay of 3,000 to 6,999 ticks is only
            // scheduled. The entry is kept after sanity recovers, so a later dip may play at once.
            if (next == null) {
                NEXT_AMBIENT.put(id, now + 3000L + level.random.nextInt(4000));
            } else if (now >= next) {
                ModSounds.Cue cue = ModSounds.AMBIENCE.get(level.random.nextInt(ModSounds.AMBIENCE.size()));
                Cues.play(player, cue.sound(), 0.7F);
                // Adding the cue's own length keeps ambience cues from overlapping.
                NEXT_AMBIENT.put(id, now + cue.ticks() + 9000L + level.random.nextInt(12_000));
            }
        }
    }

    private static void playTrace(ServerLevel level, ServerPlayer player) {
        double angle = level.random.nextDouble() * Math.PI * 2;
        // The sound plays on a ring 12 to 22 blocks out, at the player's height.
        double dist = 12.0 + level.random.nextDouble() * 10.0;
        double x = player.getX() + Math.cos(angle) * dist;
        double z = player.getZ() + Math.sin(angle) * dist;
        level.playSound(null, x, player.getY(), z, ModSounds.GRAVEL.get(), SoundSource.AMBIENT, 0.9F, 0.9F);
    }

    /**
     * Spawns a watching Shadow off to one side of the player's view, at a stage-based distance.
     * Stage is clamped to 1-3. Returns whether a Shadow was spawned.
     */
    public static boolean spawnSighting(ServerLevel level, ServerPlayer player, int stage) {
        stage = Mth.clamp(stage, 1, 3);
        double side = level.random.nextBoolean() ? 1 : -1;
        // Between 50 and 80 degrees to a random side, off the centre of view.
        double arc = Math.toRadians(50.0 + level.random.nextDouble() * 30.0) * side;

        // With pitch 0 this is a horizontal unit vector, and the next lines rotate it by arc in
        // the XZ plane.
        Vec3 look = Vec3.directionFromRotation(0.0f, player.getYRot());
        double cosA = Math.cos(arc);
        double sinA = Math.sin(arc);
        double dirX = look.x * cosA - look.z * sinA;
        double dirZ = look.x * sinA + look.z * cosA;

        double dist = SPAWN_DISTANCE[stage];
        int x = Mth.floor(player.getX() + dirX * dist);
        int z = Mth.floor(player.getZ() + dirZ * dist);
        BlockPos probe = new BlockPos(x, player.getBlockY(), z);
        // Returning here avoids touching unloaded chunks.
        if (!level.isLoaded(probe)) return false;
        BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
        // Rejects spots where the surface is more than 12 blocks above or below the player, for
        // example when the player is in a cave under high ground.
        if (Math.abs(ground.getY() - player.getBlockY()) > 12) return false;

        ShadowEntity shadow = ModEntities.SHADOW.get().create(level);
        if (shadow == null) return false;
        // The angle from the Shadow to the player, in degrees, minus 90 for Minecraft's yaw
        // convention, so the Shadow faces the player.
        float yaw = (float) (Mth.atan2(player.getZ() - ground.getZ(), player.getX() - ground.getX())
                * (180.0 / Math.PI)) - 90.0f;
        shadow.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, yaw, 0.0f);
        shadow.setStopDistance(STOP_DISTANCE[stage]);
        level.addFreshEntity(shadow);
        return true;
    }
}
