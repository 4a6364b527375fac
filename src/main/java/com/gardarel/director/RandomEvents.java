/*
 * Schedules and fires loose scare events for one player per call of tick, which receives the story
 * stage, a sanity value and the current time. Each event keeps a map from player UUID to the next
 * time it may fire. The first qualifying tick only seeds a delay; later ticks past that deadline
 * roll a per-tick chance, and the deadline is pushed back only when the effect actually happens.
 * Most events repeat the effect for the other players from Shared.others and copy the new deadline
 * into their entries with setAll, so the group moves on one timer. The spawn helpers probe random
 * spots around or ahead of the player, check the ground under each, and refuse to spawn while any
 * ShadowEntity is already nearby.
 */
package com.gardarel.director;

import com.gardarel.entity.ShadowEntity;
import com.gardarel.network.Cues;
import com.gardarel.registry.ModEntities;
import com.gardarel.registry.ModSounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Loose events that don't belong to the story chain. Each fires per
 * player on its own cooldown (seeded with a delay at first):
 * <ul>
 *   <li><b>Chase</b> — a stalker steps out in the open some distance away.
 *       It may hurt you. (stage 1+)</li>
 *   <li><b>Tree / window peek</b> — a figure by a tree trunk or at a window.</li>
 *   <li><b>Trail</b> — a sign or a note left ahead of you.</li>
 *   <li><b>Herobrine</b> — rare, at night. (stage 2+)</li>
 *   <li><b>Stare</b> — see {@link StareEvent}. (stage 1, or low sanity)</li>
 *   <li><b>Pocket note</b> — dusk/night: a written warning appears in your
 *       inventory.</li>
 *   <li><b>Message</b> — fake chat lines.</li>
 *   <li><b>Storm</b> — at low sanity a thunderstorm may start out of nowhere.</li>
 * </ul>
 */
public class RandomEvents {

    /**
     * Read only through Mth.clamp(stage, 1, 3), so slot 0 is never used. For example, stage 2
     * reschedules the chase 10000 plus 0 to 5999 after now.
     */
    private static final long[] CHASE_COOLDOWN = {Long.MAX_VALUE, 15000L, 10000L, 7000L};
    /** Percent of chasers that can hurt the player (rolled once at spawn). */
    private static final int CHASE_HURT_PERCENT = 30;
    /**
     * A missing entry means the event has not been scheduled yet for that player. These maps are
     * static, so they are shared by every level that calls tick.
     */
    private static final Map<UUID, Long> NEXT_CHASE = new HashMap<>();
    private static final Map<UUID, Long> NEXT_MESSAGE = new HashMap<>();
    /**
     * Indexed like CHASE_COOLDOWN. Stage 1 gives 22000 plus 0 to 11999 before the next stare.
     */
    private static final long[] STARE_COOLDOWN = {Long.MAX_VALUE, 22000L, 17000L, 12000L};
    private static final Map<UUID, Long> NEXT_STARE = new HashMap<>();
    private static final Map<UUID, Long> NEXT_POCKET = new HashMap<>();
    private static final Map<UUID, Long> NEXT_TREE = new HashMap<>();
    private static final Map<UUID, Long> NEXT_WINDOW = new HashMap<>();
    private static final Map<UUID, Long> NEXT_HERO = new HashMap<>();
    private static final Map<UUID, Long> NEXT_TRAIL = new HashMap<>();

    /** Readable lines for the ghost in the chat. */
    private static final String[] GHOST_LINES = {
            "I can see your house.",
            "Why did you leave?",
            "Turn around.",
            "You can't hide in the light.",
            "Keep digging.",
            "I counted the days for you.",
            "Don't sleep.",
            "Almost there.",
            "You forgot something.",
            "I'm still here.",
            "Nice base.",
            "Did you lock the door?",
            "You look tired.",
            "It's your turn to hide.",
            "I like your lights.",
            "Don't go outside."};

    /** Unsigned lines — the game punctuating itself. */
    private static final String[] NARRATION = {
            "Something is counting.",
            "The air is wrong.",
            "You are not alone in this world.",
            "It remembers where you slept.",
            "Someone is standing very still.",
            "The trees are too quiet.",
            "Something moved in the corner of your eye.",
            "Your shadow is a step behind you."};

    /**
     * Gives every listed player the same deadline. Without this, the players who already got the
     * shared effect would roll their own copy as soon as their old deadline passed.
     */
    private static void setAll(Map<UUID, Long> map, List<ServerPlayer> players, long value) {
        for (ServerPlayer p : players) {
            map.put(p.getUUID(), value);
        }
    }

    /**
     * now must use the same time base as the stored deadlines, because each branch compares
     * against them and adds delays to now. Each event block runs independently, so one tick can
     * fire several events.
     */
    public static void tick(ServerLevel level, ServerPlayer player, int stage, double sanity, long now) {
        UUID id = player.getUUID();
        List<ServerPlayer> others = Shared.others(level, player);

        // --- Open-world chase (stage 1+). A player in bed is never hunted. ---
        if (stage >= 1 && !player.isSleeping() && level.canSeeSky(player.blockPosition())) {
            // This branch only runs while the player is awake and under open sky, so the chase
            // timer is seeded only in that state.
            Long nextChase = NEXT_CHASE.get(id);
            if (nextChase == null) {
                // The first sighting only schedules the chase, 6000 to 11999 from now. Nothing
                // spawns on this tick.
                NEXT_CHASE.put(id, now + 6000 + level.random.nextInt(6000));
            } else if (now >= nextChase && level.random.nextInt(200) == 0) {
                // When spawnChase fails, for example because a shadow is already near, the
                // deadline stays in the past. The 1-in-200 roll is then retried on every later
                // tick.
                if (spawnChase(level, player)) {
                    // Unlike the other events, the chase deadline is not copied to other players
                    // and no one else gets a chaser.
                    NEXT_CHASE.put(id, now + CHASE_COOLDOWN[Mth.clamp(stage, 1, 3)] + level.random.nextInt(6000));
                }
            }
        }

        // Night or fog makes the peeks, trails and stares more likely.
        boolean dreadful = Dread.night(level) || Dread.fog(level);
        // --- A face at the window / tree line (stage 1+ or low sanity). ---
        if ((stage >= 1 || sanity <= 80) && !player.isSleeping()) {
            // Being under open sky picks the tree peek, and being indoors picks the window peek.
            // Each has its own timer, so moving in and out does not reset the other one.
            boolean outdoors = level.canSeeSky(player.blockPosition());
            if (outdoors) {
                Long next = NEXT_TREE.get(id);
                if (next == null) {
                    NEXT_TREE.put(id, now + 2500 + level.random.nextInt(5000));
                } else if (now >= next && level.random.nextInt(dreadful ? 40 : 55) == 0
                        && spawnTreePeek(level, player)) {
                    // The base delay goes through Dread.cool before the random part is added. That
                    // one value then becomes the deadline for the whole group.
                    long value = now + Dread.cool(level, 8000) + level.random.nextInt(8000);
                    NEXT_TREE.put(id, value);
                    // These extra spawns usually fail for players within 128 blocks of the figure
                    // just placed, because shadowNear sees it. Their results are ignored either
                    // way.
                    for (ServerPlayer other : others) {
                        if (level.canSeeSky(other.blockPosition())) {
                            spawnTreePeek(level, other);
                        }
                    }
                    // Others get the new deadline whether or not their own peek spawned.
                    setAll(NEXT_TREE, others, value);
                }
            } else {
                Long next = NEXT_WINDOW.get(id);
                if (next == null) {
                    NEXT_WINDOW.put(id, now + 2000 + level.random.nextInt(4000));
                } else if (now >= next && level.random.nextInt(dreadful ? 35 : 55) == 0
                        && spawnWindowPeek(level, player)) {
                    long value = now + Dread.cool(level, 8000) + level.random.nextInt(8000);
                    NEXT_WINDOW.put(id, value);
                    for (ServerPlayer other : others) {
                        // This mirrors the outdoor branch: only other players who are indoors get
                        // a window peek.
                        if (!level.canSeeSky(other.blockPosition())) {
                            spawnWindowPeek(level, other);
                        }
                    }
                    setAll(NEXT_WINDOW, others, value);
                }
            }
        }

        // --- Someone walked this way just a moment ago (stage 1+) ---
        if (stage >= 1 && !player.isSleeping() && level.canSeeSky(player.blockPosition())) {
            Long next = NEXT_TRAIL.get(id);
            if (next == null) {
                NEXT_TRAIL.put(id, now + 3000 + level.random.nextInt(5000));
            } else if (now >= next && level.random.nextInt(dreadful ? 50 : 65) == 0) {
                // The sign-or-note choice is made once, so every outdoor player gets the same kind
                // of trail.
                boolean sign = level.random.nextBoolean();
                // A failed placement leaves the deadline in the past, so the roll repeats on later
                // ticks.
                boolean placed = sign ? roadSign(level, player) : groundNote(level, player);
                if (placed) {
                    long value = now + Dread.cool(level, 9000) + level.random.nextInt(9000);
                    NEXT_TRAIL.put(id, value);
                    for (ServerPlayer other : others) {
                        if (level.canSeeSky(other.blockPosition())) {
                            if (sign) roadSign(level, other); else groundNote(level, other);
                        }
                    }
                    setAll(NEXT_TRAIL, others, value);
                }
            }
        }

        // --- Herobrine: rare, at night, kept at a distance (stage 2+) ---
        if (stage >= 2 && dreadful && !player.isSleeping() && level.canSeeSky(player.blockPosition())) {
            Long next = NEXT_HERO.get(id);
            if (next == null) {
                // The first Herobrine can come no sooner than 20000 and no later than 39999 after
                // the timer is seeded. Only night or fog, open sky and stage 2 or higher let it
                // seed at all.
                NEXT_HERO.put(id, now + 20000 + level.random.nextInt(20000));
            } else if (now >= next && level.random.nextInt(150) == 0) {
                if (spawnHerobrine(level, player)) {
                    // A successful sighting blocks the next one for 36000 to 71999.
                    long value = now + 36000 + level.random.nextInt(36000);
                    NEXT_HERO.put(id, value);
                    setAll(NEXT_HERO, others, value);
                    for (ServerPlayer other : others) {
                        if (level.canSeeSky(other.blockPosition())) {
                            spawnHerobrine(level, other);
                        }
                    }
                }
            }
        }

        // --- Stare (stage 1 or low sanity) ---
        if ((stage >= 1 || sanity <= 70) && !StareEvent.isActive(player)) {
            Long nextStare = NEXT_STARE.get(id);
            if (nextStare == null) {
                NEXT_STARE.put(id, now + 8000 + level.random.nextInt(8000));
            } else if (now >= nextStare && level.random.nextInt(dreadful ? 80 : 110) == 0) {
                // A result above zero counts as a start. The triggering player is started with 4
                // and the others with 1, and the others' results are not checked.
                if (StareEvent.start(level, player, 4) > 0) {
                    long value = now + STARE_COOLDOWN[Mth.clamp(stage, 1, 3)] + level.random.nextInt(12000);
                    NEXT_STARE.put(id, value);
                    for (ServerPlayer other : others) {
                        StareEvent.start(level, other, 1);
                    }
                    setAll(NEXT_STARE, others, value);
                }
            }
        }

        // --- Pocket note (dusk/night); sleeping players don't get notes ---
        if (stage >= 1 && !player.isSleeping() && (dreadful || Dread.dusk(level))) {
            Long nextPocket = NEXT_POCKET.get(id);
            if (nextPocket == null) {
                NEXT_POCKET.put(id, now + 6000 + level.random.nextInt(8000));
            } else if (now >= nextPocket && level.random.nextInt(90) == 0) {
                // Delivering a note cannot fail, so the deadline is always reset once the 1-in-90
                // roll hits. The new value is 14000 to 27999 after now.
                long value = now + 14000 + level.random.nextInt(14000);
                pocketNote(level, player);
                for (ServerPlayer other : others) {
                    // Other players who are asleep are skipped, but they still get the new
                    // deadline below.
                    if (!other.isSleeping()) pocketNote(level, other);
                }
                NEXT_POCKET.put(id, value);
                setAll(NEXT_POCKET, others, value);
            }
        }

        // --- Chat messages ---
        if (stage >= 1 || sanity <= 85) {
            Long nextMessage = NEXT_MESSAGE.get(id);
            if (nextMessage == null) {
                NEXT_MESSAGE.put(id, now + 5000 + level.random.nextInt(6000));
            } else if (now >= nextMessage) {
                chatMessage(level, player);
                long value = now + Dread.cool(level, 9000) + level.random.nextInt(14000);
                NEXT_MESSAGE.put(id, value);
                setAll(NEXT_MESSAGE, others, value);
            }
        }

        // --- Stage 2+ and low sanity: a rare thunderstorm out of a clear sky.
        if (stage >= 2 && sanity <= 60 && !level.isRaining() && level.random.nextInt(6000) == 0) {
            // The arguments are clear time 0, weather time 6000, raining and thundering. Together
            // they start a thunderstorm at once. The 1-in-6000 roll is made on every call that
            // passes the stage, sanity and dry-weather checks.
            level.setWeatherParameters(0, 6000, true, true);
        }
    }

    // ---------------------------------------------------------------- effects

    /** A fake chat line, sent to every player. */
    public static void chatMessage(ServerLevel level, ServerPlayer source) {
        // Whole days are taken from the day time. For example, a day time of 50000 gives day 2.
        long day = level.getDayTime() / 24000L;
        // The roll, ghost line and narration are picked once, so every player sees the same kind
        // of message. Rolls 0–3 give a ghost taunt, 4–5 the player's name, 6–7 narration and 8–9 a
        // leave line.
        int roll = level.random.nextInt(10);
        String ghost = GHOST_LINES[level.random.nextInt(GHOST_LINES.length)];
        String narration = NARRATION[level.random.nextInt(NARRATION.length)];
        List<ServerPlayer> everyone = new ArrayList<>();
        everyone.add(source);
        // The source player is listed first and the rest follow, so the source always receives the
        // message.
        everyone.addAll(Shared.others(level, source));

        for (ServerPlayer target : everyone) {
            // The name is read per target, so in the name variant each player sees their own name.
            String name = target.getName().getString();
            Component msg;
            if (roll < 4) {
                // a taunt from a player who isn't there
                msg = Component.literal("<???> " + ghost);
            } else if (roll < 6) {
                // the server speaks your name
                msg = Component.literal("<???> " + name + ", day " + day + ".")
                        .withStyle(ChatFormatting.GRAY);
            } else if (roll < 8) {
                // unsigned narration — the game punctuating itself
                msg = Component.literal(narration)
                        .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC);
            } else {
                // a vanilla leave line — but it names someone still online
                String leaver = everyone.get(level.random.nextInt(everyone.size()))
                        .getName().getString();
                // The vanilla leave translation key makes the line look like a real disconnect
                // notice.
                msg = Component.translatable("multiplayer.player.left", Component.literal(leaver))
                        .withStyle(ChatFormatting.YELLOW);
            }
            target.sendSystemMessage(msg);
            // The grant is made per recipient, every time this method runs.
            Advancements.grant(target, "message_event");
        }
    }

    /**
     * The bounding box is inflated by range on every axis, so the search is a box, not a sphere.
     * Any ShadowEntity counts, whatever its mode.
     */
    private static boolean shadowNear(ServerLevel level, ServerPlayer player, double range) {
        return !level.getEntitiesOfClass(ShadowEntity.class,
                player.getBoundingBox().inflate(range)).isEmpty();
    }

    /** Stalker spawn in the open, 28–36 blocks out. */
    public static boolean spawnChase(ServerLevel level, ServerPlayer player) {
        // Chase, Herobrine, window and tree spawns all use 128 here. So at most one of these
        // figures appears near a player at a time.
        if (shadowNear(level, player, 128)) return false;

        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2;
            // The angle is uniform around the player and the distance runs from 28 to 36 blocks.
            // At most 8 spots are tried.
            double distance = 28 + level.random.nextDouble() * 8;
            int x = Mth.floor(player.getX() + Math.cos(angle) * distance);
            int z = Mth.floor(player.getZ() + Math.sin(angle) * distance);
            // Only x and z matter here, since the heightmap lookup below replaces the y.
            BlockPos probe = new BlockPos(x, player.getBlockY(), z);
            if (!level.isLoaded(probe)) {
                continue;
            }
            // The heightmap gives the first position above the highest motion-blocking, non-leaf
            // block. So ground is where a mob would stand, and ground.below() is the surface
            // block.
            BlockPos ground = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            // Spots more than 10 blocks above or below the player are skipped, for example cliff
            // tops or ravines.
            if (Math.abs(ground.getY() - player.getBlockY()) > 10) {
                continue;
            }
            if (!level.getBlockState(ground.below()).isFaceSturdy(level, ground.below(), Direction.UP)) {
                continue;
            }
            ShadowEntity shadow = ModEntities.SHADOW.get().create(level);
            // A failed entity creation ends the whole call instead of trying another spot.
            if (shadow == null) {
                return false;
            }
            shadow.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, 0f, 0f);
            shadow.setMode(ShadowEntity.Mode.CHASE);
            shadow.setOrigin("chase");
            // Whether the chaser can hurt is rolled once here. That gives a 30 in 100 chance with
            // CHASE_HURT_PERCENT at 30.
            shadow.setHurts(level.random.nextInt(100) < CHASE_HURT_PERCENT);
            level.addFreshEntity(shadow);
            // Only the target player hears the heartbeat.
            Cues.play(player, ModSounds.HEARTBEAT_SHORT, 0.8F);
            return true;
        }
        return false;
    }

    /** Herobrine: a named shadow behind the player, 38–54 blocks out. */
    public static boolean spawnHerobrine(ServerLevel level, ServerPlayer player) {
        if (shadowNear(level, player, 128)) return false;
        // With pitch 0 this is the horizontal unit vector the player faces.
        Vec3 look = Vec3.directionFromRotation(0f, player.getYRot());

        for (int attempt = 0; attempt < 10; attempt++) {
            // The spread is plus or minus 45 degrees.
            double spread = Math.toRadians((level.random.nextDouble() - 0.5) * 90);
            // The look vector is rotated by the spread and negated, so the spot lies behind the
            // player. With a spread of 0 it is exactly opposite to where the player faces.
            double dx = -(look.x * Math.cos(spread) - look.z * Math.sin(spread));
            double dz = -(look.x * Math.sin(spread) + look.z * Math.cos(spread));
            double distance = 38 + level.random.nextDouble() * 16;
            BlockPos probe = new BlockPos(
                    Mth.floor(player.getX() + dx * distance), player.getBlockY(),
                    Mth.floor(player.getZ() + dz * distance));
            if (!level.isLoaded(probe)) {
                continue;
            }
            BlockPos ground = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            // The same checks as the chase apply, with a 12-block height limit. A surface that
            // holds fluid is also rejected.
            if (Math.abs(ground.getY() - player.getBlockY()) > 12
                    || !level.getBlockState(ground.below()).isFaceSturdy(level, ground.below(), Direction.UP)
                    || !level.getFluidState(ground.below()).isEmpty()) {
                continue;
            }
            ShadowEntity hero = ModEntities.SHADOW.get().create(level);
            if (hero == null) {
                return false;
            }
            hero.setCustomName(Component.literal("Herobrine"));
            hero.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, 0f, 0f);
            // The figure is placed 38 to 54 blocks out, with a stop distance of 500 and a peek
            // duration of 200 to 399.
            hero.setStopDistance(500);
            hero.setPeek(200 + level.random.nextInt(200), 12);
            level.addFreshEntity(hero);
            return true;
        }
        return false;
    }

    /** A shadow in LOOM mode standing right next to the player. */
    public static boolean spawnLoom(ServerLevel level, ServerPlayer player) {
        // This uses a smaller, 64-block check than the other spawns. It is public and not called
        // from tick.
        if (shadowNear(level, player, 64)) return false;
        BlockPos bed = player.blockPosition();
        // The candidates are the 5 by 5 ring at the player's own height, minus the player's block.
        // 24 random draws are made, so duplicates and misses are possible.
        for (int attempt = 0; attempt < 24; attempt++) {
            BlockPos spot = bed.offset(
                    level.random.nextIntBetweenInclusive(-2, 2), 0,
                    level.random.nextIntBetweenInclusive(-2, 2));
            // The loom needs two air blocks for its height and a sturdy floor under them.
            if (spot.equals(bed) || !level.getBlockState(spot).isAir()
                    || !level.getBlockState(spot.above()).isAir()
                    || !level.getBlockState(spot.below()).isFaceSturdy(level, spot.below(), Direction.UP)) {
                continue;
            }
            ShadowEntity loom = ModEntities.SHADOW.get().create(level);
            if (loom == null) {
                return false;
            }
            loom.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0f, 0f);
            loom.setMode(ShadowEntity.Mode.LOOM);
            level.addFreshEntity(loom);
            Cues.play(player, ModSounds.HEARTBEAT_SHORT, 0.8F);
            // Both cues go only to this player and play only after the entity is added.
            Cues.play(player, ModSounds.STATIC, 0.5F);
            return true;
        }
        return false;
    }

    /** Someone at the glass: a face at a nearby window. */
    public static boolean spawnWindowPeek(ServerLevel level, ServerPlayer player) {
        if (shadowNear(level, player, 128)) return false;
        // Success means HomeHaunter returned a non-null result. How the window is found is left
        // entirely to that method.
        return HomeHaunter.spawnAtWindow(level, player.blockPosition(), 8) != null;
    }

    /** A figure standing by a tree trunk, watching the player. */
    public static boolean spawnTreePeek(ServerLevel level, ServerPlayer player) {
        if (shadowNear(level, player, 128)) return false;
        List<BlockPos> trunks = new ArrayList<>();
        BlockPos c = player.blockPosition();
        // This scans a 45 by 15 by 45 box, 30375 positions, around the player on every call.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-22, -6, -22), c.offset(22, 8, 22))) {
            if (!level.getBlockState(p).is(BlockTags.LOGS)) continue;
            double d = p.distSqr(c);
            if (d < 81 || d > 576) continue; // 9 to 24 blocks away
            // The two checks together keep the lowest log of a column that is at least two logs
            // tall.
            if (level.getBlockState(p.below()).is(BlockTags.LOGS)) continue; // only the trunk base
            if (!level.getBlockState(p.above()).is(BlockTags.LOGS)) continue; // needs a log above
            if (!level.getBlockState(p.below()).isFaceSturdy(level, p.below(), Direction.UP)) continue;
            trunks.add(p.immutable());
        }
        // The shuffle is seeded from the level's random, so trunk order follows the same source as
        // every other roll here.
        Collections.shuffle(trunks, new Random(level.random.nextLong()));

        int tries = 0;
        for (BlockPos log : trunks) {
            // At most 12 shuffled trunks are tried, whatever the size of the list.
            if (++tries > 12) break;
            // step behind the trunk, away from the player, and half a block to one side
            double dx = player.getX() - (log.getX() + 0.5);
            double dz = player.getZ() - (log.getZ() + 0.5);
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len < 0.001) continue;
            double ux = dx / len;
            double uz = dz / len;
            for (int side = 0; side < 2; side++) {
                double s = side == 0 ? 1 : -1;
                // The spot is 0.85 blocks from the trunk centre away from the player, then 0.5 to
                // one side. For example, with the player due east (ux 1, uz 0), side 0 gives x =
                // log.x - 0.35 and z = log.z + 1.0. That is block (log.x - 1, log.z + 1).
                double x = log.getX() + 0.5 - ux * 0.85 + (-uz) * 0.5 * s;
                double z = log.getZ() + 0.5 - uz * 0.85 + ux * 0.5 * s;
                BlockPos feet = BlockPos.containing(x, log.getY(), z);
                // Three stacked air blocks and a sturdy floor are required before the figure is
                // placed.
                if (!level.getBlockState(feet).isAir()
                        || !level.getBlockState(feet.above()).isAir()
                        || !level.getBlockState(feet.above(2)).isAir()
                        || !level.getBlockState(feet.below()).isFaceSturdy(level, feet.below(), Direction.UP)) {
                    continue;
                }
                ShadowEntity peek = ModEntities.SHADOW.get().create(level);
                if (peek == null) {
                    return false;
                }
                peek.moveTo(x, log.getY(), z, 0f, 0f);
                peek.setStopDistance(500);
                peek.setOrigin("tree_peek");
                // The peek lasts 160 to 459, with 7 as the second argument. The origin tag marks
                // this figure as a tree peek.
                peek.setPeek(160 + level.random.nextInt(300), 7);
                level.addFreshEntity(peek);
                return true;
            }
        }
        return false;
    }

    /** A free spot on solid, dry ground 16–28 blocks ahead of the player, or null. */
    private static BlockPos aheadSpot(ServerLevel level, ServerPlayer player) {
        Vec3 look = Vec3.directionFromRotation(0f, player.getYRot());
        for (int attempt = 0; attempt < 12; attempt++) {
            // The spread is plus or minus 40 degrees, and the result is not negated, so the spot
            // is ahead of the player. The distance runs from 16 to 28 blocks.
            double spread = Math.toRadians((level.random.nextDouble() - 0.5) * 80);
            double dx = look.x * Math.cos(spread) - look.z * Math.sin(spread);
            double dz = look.x * Math.sin(spread) + look.z * Math.cos(spread);
            double distance = 16 + level.random.nextDouble() * 12;
            BlockPos probe = new BlockPos(
                    Mth.floor(player.getX() + dx * distance), player.getBlockY(),
                    Mth.floor(player.getZ() + dz * distance));

            if (!level.isLoaded(probe)) {
                continue;
            }
            BlockPos ground = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
            // The isAir check matters because the heightmap ignores plants that do not block
            // motion. A grass tuft at the surface would otherwise be chosen.
            if (Math.abs(ground.getY() - player.getBlockY()) > 8
                    || !level.getBlockState(ground).isAir()
                    || !level.getBlockState(ground.below()).isFaceSturdy(level, ground.below(), Direction.UP)
                    || !level.getFluidState(ground.below()).isEmpty()) {
                continue;
            }
            // On success this returns the air position above the surface. That is where the note
            // or sign goes.
            return ground;
        }
        return null;
    }

    public static boolean groundNote(ServerLevel level, ServerPlayer player) {
        BlockPos spot = aheadSpot(level, player);
        if (spot == null) return false;
        String name = player.getName().getString();
        // The array is built per call so one line can hold the player's name.
        String[] notes = {
                "Turn back.",
                "You're going the wrong way.",
                "I was here first.",
                "Don't go home.",
                "Look behind you.",
                name + ", I see you.",
                "Keep walking.",
                "Not much further.",
                "You dropped this.",
                "It's closer than you think."};
        // Placing the note is left to HomeHaunter, and this method reports success as soon as a
        // spot was found.
        HomeHaunter.dropNoteAt(level, spot, notes[level.random.nextInt(notes.length)]);
        return true;
    }

    /** An oak sign facing you with a threat on it, planted ahead. */
    public static boolean roadSign(ServerLevel level, ServerPlayer player) {
        BlockPos spot = aheadSpot(level, player);
        if (spot == null) return false;
        String name = player.getName().getString();
        // Every row has exactly four entries, which matches the four front lines written in the
        // loop below.
        String[][] texts = {
                {"", "Turn back.", "", ""},
                {"", "Wrong way.", "", ""},
                {"", "Nobody lives", "out here.", ""},
                {name, "", "go home.", ""},
                {"", "I walked", "this road.", ""},
                {"", "Almost there.", "", ""},
                {"", "It's behind", "you.", ""},
                {"", "Don't stop.", "", ""},
                {"", "Welcome to", "nowhere.", ""},
                {"", "You can't", "leave.", ""}};

        // The standing-sign rotation comes from HomeHaunter.rotationToward, so the text faces the
        // player.
        BlockState sign = Blocks.OAK_SIGN.defaultBlockState()
                .setValue(StandingSignBlock.ROTATION,
                        HomeHaunter.rotationToward(spot, player));
        // The sign is placed only if it can survive on the chosen spot. If not, the trail attempt
        // fails and the caller keeps its deadline in the past.
        if (!sign.canSurvive(level, spot)) {
            return false;
        }
        level.setBlock(spot, sign, Block.UPDATE_ALL);
        if (level.getBlockEntity(spot) instanceof SignBlockEntity be) {
            String[] lines = texts[level.random.nextInt(texts.length)];
            // SignText is rebuilt one line at a time, because setMessage returns a new value. The
            // result is stored on the front with setText(text, true).
            SignText text = be.getFrontText();
            for (int i = 0; i < 4; i++) {
                text = text.setMessage(i, Component.literal(lines[i]));
            }
            be.setText(text, true);
            be.setChanged();
            // This sends the updated sign to clients so the text appears at once.
            level.sendBlockUpdated(spot, sign, sign, Block.UPDATE_ALL);
        }
        return true;
    }

    /** A named paper note put into the player's inventory. */
    public static void pocketNote(ServerLevel level, ServerPlayer player) {
        String name = player.getName().getString();
        // Whole days are computed the same way as in chatMessage.
        long day = level.getDayTime() / 24000L;
        String[] notes = {
                "I put this in your pocket.",
                "Don't turn around.",
                "You dropped this.",
                "Day " + day + ".",
                "I know your name, " + name + ".",
                "Look up.",
                "You were never alone.",
                "Almost there.",
                "Check your bed.",
                "I was behind you the whole time.",
                "Don't read the next one."};
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(
                notes[level.random.nextInt(notes.length)]).withStyle(ChatFormatting.DARK_RED));
        player.addItem(stack);
        // A follow-up thought is queued 60 to 119 after delivery, with 0.7 as its last argument.
        Thoughts.thinkLater(level, player, Thoughts.POCKET, 60 + level.random.nextInt(60), 0.7);
    }
}
