/*
 * Runs underground scare events for one player per beat: sounds in the rock, whispers, darkening,
 * snuffed torches, placed signs, shadows in tunnels, and shadows digging toward the player. Each
 * event has a static UUID-keyed map holding that player's next allowed tick. due seeds the map on
 * first sight and then reports expiry, and reset schedules the next time after the event fires.
 * When an event fires it is repeated for the other players at least 6 blocks deep, and spread
 * copies the firing player's next time to them. force runs single events by name without touching
 * any cooldown map.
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Underground events for players at least 6 blocks below the surface: sounds
 * from the rock, whispers, darkening, torches going out, fresh signs, shadows
 * down tunnels and shadows digging toward the player.
 *
 * <p>Each event has a per-player cooldown map; when an event fires for one
 * player it is repeated for the other players underground and they share the
 * same next-fire time.
 */
public class CaveEvents {

    /** Cave-shadow spawn period (game ticks), indexed by exposure stage. */
    private static final long[] SHADOW_COOLDOWN = {Long.MAX_VALUE, 16000L, 11000L, 7000L};
    /** Digging-shadow period (game ticks), indexed by exposure stage. */
    private static final long[] DIG_COOLDOWN = {Long.MAX_VALUE, 24000L, 16000L, 10000L};

    /**
     * Next-fire ticks per player; these static maps are shared by every level and entries are
     * never removed here.
     */
    private static final Map<UUID, Long> NEXT_SOUND = new HashMap<>();
    private static final Map<UUID, Long> NEXT_WHISPER = new HashMap<>();
    private static final Map<UUID, Long> NEXT_DARK = new HashMap<>();
    private static final Map<UUID, Long> NEXT_TORCH = new HashMap<>();
    private static final Map<UUID, Long> NEXT_SIGN = new HashMap<>();
    private static final Map<UUID, Long> NEXT_SHADOW = new HashMap<>();
    private static final Map<UUID, Long> NEXT_DIG = new HashMap<>();

    /** How far below ground the position is (0 if open to sky or above ground). */
    public static int depth(ServerLevel level, BlockPos pos) {
        // An open-sky column counts as depth 0 even deep inside a ravine.
        if (level.canSeeSky(pos)) {
            return 0;
        }
        int surface = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos)
                .getY();
        // Surface height minus the block's y: for example, a surface at y 70 and a position at y
        // 50 give 20. This is clamped at 0 for positions above the heightmap.
        return Math.max(0, surface - pos.getY());
    }

    /** {@code true} when a surface's per-player cooldown has expired. */
    private static boolean due(ServerLevel level, Map<UUID, Long> map, UUID id, long now, long base, int rand) {
        // The first check for a player only schedules the event between base and base plus rand
        // ticks ahead and reports not due, so no event fires on the first beat a player is seen.
        Long next = map.get(id);
        if (next == null) {
            map.put(id, now + base + level.random.nextInt(rand));
            return false;
        }
        return now >= next;
    }

    private static void reset(ServerLevel level, Map<UUID, Long> map, UUID id, long now, long base, int rand) {
        // The base is floored at 600 ticks, so the depth-shortened bases below can never make an
        // event repeat faster than that plus the random spread.
        map.put(id, now + Math.max(600, base) + level.random.nextInt(rand));
    }

    /** One cadence beat of cave events for one player (called by the ticker). */
    public static void tick(ServerLevel level, ServerPlayer player, int stage, double sanity, long now, int depth) {
        // Every event requires at least 6 blocks of depth; deeper events add their own thresholds
        // below.
        if (depth < 6) {
            return;
        }
        UUID id = player.getUUID();
        // Depth is capped at 60, so deep runs from 0 to 1; at depth 30 it is 0.5.
        double deep = Math.min(depth, 60) / 60.0; // faster toward the bottom
        // Shadow events unlock at exposure stage 1, or earlier once sanity falls to 60 or below.
        boolean shadowOk = stage >= 1 || sanity <= 60.0;

        // Only other players who are also 6 or more blocks underground receive the repeated
        // events.
        List<ServerPlayer> below = new ArrayList<>();
        for (ServerPlayer o : Shared.others(level, player)) {
            if (depth(level, o.blockPosition()) >= 6) {
                below.add(o);
            }
        }

        // 1) sounds from the walls
        if (sanity <= 90.0 && due(level, NEXT_SOUND, id, now, 4000L, 5000)) {
            // The other players get the sound even if their own cooldown hasn't expired, and their
            // timers are then overwritten by spread.
            caveSound(level, player);
            for (ServerPlayer o : below) {
                caveSound(level, o);
            }
            // At depth 30 the base is 5000 minus 750, giving 4250, plus 0–5999 random ticks.
            reset(level, NEXT_SOUND, id, now, 5000L - (long) (deep * 1500.0), 6000);
            NEXT_SOUND.putAll(spread(below, NEXT_SOUND.get(id)));
        }
        // 2) whispers
        if (sanity <= 80.0 && due(level, NEXT_WHISPER, id, now, 3000L, 3000)) {
            SanityEffects.caveWhisper(level, player);
            for (ServerPlayer o : below) {
                SanityEffects.caveWhisper(level, o);
            }
            reset(level, NEXT_WHISPER, id, now, 5000L, 6000);
            NEXT_WHISPER.putAll(spread(below, NEXT_WHISPER.get(id)));
        }
        // 3) the light darkens (deep only)
        if (depth >= 15 && sanity <= 70.0 && due(level, NEXT_DARK, id, now, 1800L, 2400)
                && level.random.nextInt(40) == 0) {
            // Beyond being due, each beat rolls 1 in 40; a failed roll leaves the timer untouched,
            // so the event stays due and rolls again next beat.
            SanityEffects.darken(player);
            for (ServerPlayer o : below) {
                SanityEffects.darken(o);
            }
            reset(level, NEXT_DARK, id, now, 2400L - (long) (deep * 1200.0), 2400);
            NEXT_DARK.putAll(spread(below, NEXT_DARK.get(id)));
        }
        // 4) a nearby torch goes out
        if (depth >= 8 && sanity <= 60.0 && due(level, NEXT_TORCH, id, now, 4000L, 6000)
                && level.random.nextInt(30) == 0) {
            // The cooldown only resets when the primary player had a torch in reach; otherwise it
            // stays due and retries on later beats.
            if (snuffTorch(level, player) != null) {
                for (ServerPlayer o : below) {
                    snuffTorch(level, o);
                }
                reset(level, NEXT_TORCH, id, now, 8000L, 14000);
                NEXT_TORCH.putAll(spread(below, NEXT_TORCH.get(id)));
            }
        }
        // 5) a fresh sign in the cave
        if (depth >= 8 && stage >= 1 && due(level, NEXT_SIGN, id, now, 6000L, 8000)
                && level.random.nextInt(40) == 0) {
            // As with torches, a failed placement for the primary player leaves the timer due for
            // a retry.
            if (placeCaveSign(level, player) != null) {
                for (ServerPlayer o : below) {
                    placeCaveSign(level, o);
                }
                reset(level, NEXT_SIGN, id, now, 12000L, 14000);
                NEXT_SIGN.putAll(spread(below, NEXT_SIGN.get(id)));
            }
        }
        // 6) a shadow down a tunnel, or a runner
        int st = Math.max(0, Math.min(3, stage));
        // A stage below 0 or above 3 is clamped into the cooldown arrays, and Math.max(1, st)
        // makes a stage-0 player who passes through low sanity use the stage-1 period of 16000
        // ticks.
        if (shadowOk && depth >= 8 && due(level, NEXT_SHADOW, id, now, 3000L, 4000) && level.random.nextInt(60) == 0) {
            // Runners appear only from stage 2, with a 35% chance per spawn.
            boolean runner = stage >= 2 && level.random.nextInt(100) < 35;
            if (spawnCaveShadow(level, player, runner)) {
                reset(level, NEXT_SHADOW, id, now, SHADOW_COOLDOWN[Math.max(1, st)], 8000);
                // A runner targets the primary player only: no copies are spawned for others and
                // their timers are left as they were.
                if (!runner) {
                    for (ServerPlayer o : below) {
                        spawnCaveShadow(level, o, false);
                    }
                    NEXT_SHADOW.putAll(spread(below, NEXT_SHADOW.get(id)));
                }
            }
        }
        // 7) rarer: a shadow digs its way toward us
        if (shadowOk && sanity <= 70.0 && depth >= 10 && due(level, NEXT_DIG, id, now, 6000L, 6000)
                && level.random.nextInt(90) == 0 && spawnDigger(level, player)) {
            // Short-circuiting means spawnDigger for the primary player only runs after every
            // cheaper check has passed. The copies need 10 blocks of depth for each other player,
            // as the primary player did.
            for (ServerPlayer o : below) {
                if (depth(level, o.blockPosition()) >= 10) {
                    spawnDigger(level, o);
                }
            }
            reset(level, NEXT_DIG, id, now, DIG_COOLDOWN[Math.max(1, st)], 10000);
            NEXT_DIG.putAll(spread(below, NEXT_DIG.get(id)));
        }
    }

    /** Shares one gated stamp across a multiplayer beat. */
    private static Map<UUID, Long> spread(List<ServerPlayer> players, Long value) {
        // A null value yields an empty map, so putAll then changes nothing.
        Map<UUID, Long> out = new HashMap<>();
        if (value != null) {
            for (ServerPlayer p : players) {
                out.put(p.getUUID(), value);
            }
        }
        return out;
    }

    /** Any shadow already within 128 blocks suppresses a new spawn. */
    private static boolean shadowNear(ServerLevel level, ServerPlayer player) {
        // The 128-block box extends from the player's bounding box along each axis, so a shadow
        // anywhere inside it blocks the spawn.
        return !level.getEntitiesOfClass(ShadowEntity.class, player.getBoundingBox().inflate(128.0))
                .isEmpty();
    }

    /**
     * Force-fires one cave event by name.
     *
     * @return a status line, or {@code null} when the event couldn't fire
     *         around the player or the name is unknown
     */
    public static String force(String what, ServerLevel level, ServerPlayer player) {
        // The sound and whisper cases always report success because their helpers return nothing
        // to check; the other cases pass on the helper's failure as null.
        switch (what) {
            case "sound" -> {
                caveSound(level, player);
                return "a sound in the rock";
            }
            case "whisper" -> {
                SanityEffects.caveWhisper(level, player);
                return "cave whisper";
            }
            case "torch" -> {
                BlockPos p = snuffTorch(level, player);
                return p == null ? null : "torch put out at " + p.getX() + " " + p.getY() + " " + p.getZ();
            }
            case "sign" -> {
                BlockPos p = placeCaveSign(level, player);
                return p == null ? null : "sign at " + p.getX() + " " + p.getY() + " " + p.getZ();
            }
            case "watch" -> {
                return spawnCaveShadow(level, player, false) ? "a shadow is standing far down a tunnel" : null;
            }
            case "runner" -> {
                return spawnCaveShadow(level, player, true) ? "a shadow is running at you through the tunnel" : null;
            }
            case "dig" -> {
                return spawnDigger(level, player) ? "a shadow is digging a tunnel toward you" : null;
            }
            default -> {
                return null;
            }
        }
    }

    /** A stone sound from a random direction at 7–15 blocks — close, unseen. */
    public static void caveSound(ServerLevel level, ServerPlayer player) {
        SoundEvent[] pool = {
            SoundType.STONE.getBreakSound(),
            SoundType.STONE.getStepSound(),
            SoundType.GRAVEL.getStepSound(),
            SoundType.DEEPSLATE.getBreakSound(),
            SoundType.DEEPSLATE.getStepSound(),
        };
        // Five stone-like sounds, each equally likely.
        SoundEvent sound = pool[level.random.nextInt(pool.length)];
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        // Distance is 7 to 15 blocks at a uniform angle, height is offset by −2 to +2 whole
        // blocks, and pitch varies from 0.7 to 1.1.
        double dist = 7.0 + level.random.nextDouble() * 8.0;
        SanityEffects.playPrivate(level, player, sound,
                player.getX() + Math.cos(angle) * dist,
                player.getY() + level.random.nextInt(5) - 2.0,
                player.getZ() + Math.sin(angle) * dist,
                1.0F, 0.7F + level.random.nextFloat() * 0.4F);
    }

    /**
     * Removes a random torch near the player with an extinguish sound.
     *
     * @return the snuffed position, or {@code null} if no torch was in reach
     */
    public static BlockPos snuffTorch(ServerLevel level, ServerPlayer player) {
        List<BlockPos> torches = new ArrayList<>();
        BlockPos c = player.blockPosition();
        // Scans a 21×11×21 box of 4851 positions around the player's block; only plain torches and
        // wall torches match.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-10, -5, -10), c.offset(10, 5, 10))) {
            BlockState s = level.getBlockState(p);
            if (s.is(Blocks.TORCH) || s.is(Blocks.WALL_TORCH)) {
                // The iterated position is a reused mutable instance, so it must be copied before
                // it is stored.
                torches.add(p.immutable());
            }
        }
        if (torches.isEmpty()) {
            return null;
        }
        BlockPos t = torches.get(level.random.nextInt(torches.size()));
        // Notifies neighbours and sends the change to clients.
        level.setBlock(t, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // The null player argument sends the sound to everyone nearby, not just this player.
        level.playSound(null, t, SoundEvents.FIRE_EXTINGUISH,
                SoundSource.AMBIENT, 1.0F, 0.8F);
        return t;
    }

    /** Places a terse sign facing the player; one of the texts speaks the player's own name. */
    public static BlockPos placeCaveSign(ServerLevel level, ServerPlayer player) {
        // The name fills the first line of one of the ten texts.
        String name = player.getName().getString();
        String[][] texts = {
            {"", "Turn back.", "", ""},
            {"", "Too deep.", "", ""},
            {"", "Behind you.", "", ""},
            {name, "", "go home.", ""},
            {"", "Keep digging.", "", ""},
            {"", "I'm closer", "than you think.", ""},
            {"", "Nobody", "knows you're", "here."},
            {"", "Don't look", "back.", ""},
            {"", "I dug this", "for you.", ""},
            {"", "It's cold", "down here.", ""},
        };
        BlockPos base = player.blockPosition();
        // Tries up to 40 random spots within ±14 blocks horizontally and ±3 vertically, and
        // returns null if none qualify.
        for (int i = 0; i < 40; i++) {
            BlockPos p = base.offset(
                    level.random.nextIntBetweenInclusive(-14, 14),
                    level.random.nextIntBetweenInclusive(-3, 3),
                    level.random.nextIntBetweenInclusive(-14, 14));
            // A squared distance under 25 rejects spots closer than 5 blocks, so the sign never
            // appears right beside the player.
            if (p.distSqr(base) < 25.0) {
                continue;
            }
            BlockPos below = p.below();
            // The spot needs air at sign and head height and a sturdy top face on the block below.
            if (!level.getBlockState(p).isAir()
                    || !level.getBlockState(p.above()).isAir()
                    || !level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                continue;
            }
            BlockState sign = Blocks.OAK_SIGN
                    .defaultBlockState()
                    .setValue(StandingSignBlock.ROTATION, HomeHaunter.rotationToward(p, player));
            // The block's own survival rule is checked as a second filter before placing.
            if (!sign.canSurvive(level, p)) {
                continue;
            }
            level.setBlock(p, sign, Block.UPDATE_ALL);
            if (level.getBlockEntity(p) instanceof SignBlockEntity be) {
                String[] lines = texts[level.random.nextInt(texts.length)];
                SignText text = be.getFrontText();
                // Each of the four lines is set from the chosen entry; SignText is immutable, so
                // each call returns a new value that is reassigned.
                for (int line = 0; line < 4; line++) {
                    text = text.setMessage(line, Component.literal(lines[line]));
                }
                be.setText(text, true);
                be.setChanged();
                // Pushes the block entity's new text to clients, which the setBlock call before
                // the text was set didn't include.
                level.sendBlockUpdated(p, sign, sign, Block.UPDATE_ALL);
            }
            return p;
        }
        return null;
    }

    private static boolean sturdyFloor(ServerLevel level, BlockPos feet) {
        BlockPos floor = feet.below();
        return level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP);
    }

    /**
     * A shadow at the far end of an open tunnel (at least 12 clear blocks),
     * facing the player on a sturdy floor — or, in {@code runner} mode,
     * chasing them.
     */
    public static boolean spawnCaveShadow(ServerLevel level, ServerPlayer player, boolean runner) {
        // At most one shadow may exist within the suppression range, which also covers runners.
        if (shadowNear(level, player)) {
            return false;
        }
        int y = player.getBlockY();
        // Tries 16 random headings. Along each it walks steps 3 to 28 at the player's block
        // height, stopping at the first unloaded, solid or headroom-blocked step.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double dx = Math.cos(angle);
            double dz = Math.sin(angle);
            BlockPos last = null;
            int clear = 0;
            for (int i = 3; i <= 28; i++) {
                BlockPos feet = BlockPos.containing(player.getX() + dx * i, y, player.getZ() + dz * i);
                if (!level.isLoaded(feet)
                        || !level.getBlockState(feet).isAir()
                        || !level.getBlockState(feet.above()).isAir()) {
                    break; // stone in the way — this heading is walled in
                }
                last = feet;
                clear = i;
            }
            // The heading is rejected unless at least steps 3 through 12 were open; clear holds
            // the farthest open step.
            if (last == null || clear < 12) {
                continue;
            }
            BlockPos feet = null;
            // From the last open cell it looks down up to 3 blocks for a sturdy floor, abandoning
            // the heading if it meets a non-air cell first.
            for (int d = 0; d <= 3; d++) { // tunnel floor, or a small drop
                BlockPos f = last.below(d);
                if (!level.getBlockState(f).isAir()) {
                    break;
                }
                if (sturdyFloor(level, f)) {
                    feet = f;
                    break;
                }
            }
            if (feet == null || !level.getBlockState(feet.above()).isAir()) {
                continue;
            }
            // A failed create ends the whole spawn instead of trying further headings.
            ShadowEntity shadow = ModEntities.SHADOW.get().create(level);
            if (shadow == null) {
                return false;
            }
            // atan2 of the z and x offsets gives a math angle from +X, and subtracting 90 turns it
            // into game yaw. A player due east of the spot gives 0 − 90 = −90, which faces +X
            // toward them.
            float yaw = (float) (Math.atan2(player.getZ() - feet.getZ(),
                                    player.getX() - feet.getX())
                            * (180.0 / Math.PI))
                    - 90.0F;
            shadow.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, yaw, 0.0F);
            if (runner) {
                shadow.setMode(ShadowEntity.Mode.CHASE);
                // The chase origin is the one the advancement tick checks for the chase
                // advancement.
                shadow.setOrigin("chase");
                // Only 30% of runners are set to hurt.
                shadow.setHurts(level.random.nextInt(100) < 30);
                Cues.play(player, ModSounds.HEARTBEAT_SHORT, 0.8F);
            } else {
                shadow.setStopDistance(500.0);
                // The first setPeek argument is random, from 240 to 539.
                shadow.setPeek(240 + level.random.nextInt(300), 6.0);
            }
            level.addFreshEntity(shadow);
            return true;
        }
        return false;
    }

    /**
     * A shadow starts digging toward the player from 16–22 blocks away along a
     * random cardinal direction, if the line between holds at least 8 diggable
     * blocks and nothing undiggable.
     */
    public static boolean spawnDigger(ServerLevel level, ServerPlayer player) {
        if (shadowNear(level, player)) {
            return false;
        }
        BlockPos base = player.blockPosition();
        List<Direction> dirs =
                new ArrayList<>(List.of(Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST));
        // The four cardinal directions are tried in random order, shuffled with a Random seeded
        // from the level's generator.
        Collections.shuffle(dirs, new Random(level.random.nextLong()));
        for (Direction d : dirs) {
            // Each direction gets its own start distance of 16 to 22 blocks.
            int dist = 16 + level.random.nextInt(7);
            BlockPos start = base.relative(d, dist);
            if (!level.isLoaded(start)) {
                continue;
            }
            int solid = 0;
            boolean bad = false;
            // Counts non-air cells in the two-block-high line from 2 blocks out to the start,
            // including the start itself. With dist 16 that is 15 steps and 30 cells, at least 8
            // of which must be solid.
            for (int k = 2; k <= dist && !bad; k++) { // stop short of the player
                BlockPos feet = base.relative(d, k);
                for (BlockPos c : new BlockPos[] {feet, feet.above()}) {
                    BlockState s = level.getBlockState(c);
                    if (s.isAir()) {
                        continue;
                    }
                    // A single non-diggable block anywhere in the line rejects this direction.
                    if (!ShadowEntity.diggable(s)) {
                        bad = true; // something undiggable in the line
                        break;
                    }
                    solid++;
                }
            }
            // The start cell itself must be solid, so the shadow begins inside the rock.
            if (bad || solid < 8 || level.getBlockState(start).isAir()) {
                continue;
            }
            ShadowEntity shadow = ModEntities.SHADOW.get().create(level);
            if (shadow == null) {
                return false;
            }
            // Facing the opposite of the offset direction points the shadow back toward the
            // player.
            shadow.moveTo(start.getX() + 0.5, start.getY(), start.getZ() + 0.5, d.getOpposite().toYRot(), 0.0F);
            shadow.setMode(ShadowEntity.Mode.DIG);
            level.addFreshEntity(shadow);
            return true;
        }
        return false;
    }
}
