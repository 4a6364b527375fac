/*
 * Picks and carries out haunting events at the homes recorded in StalkerData. tick covers a player
 * 16 to 80 blocks away and tickPresent a player within 24 blocks whose sanity is low; both skip
 * homes that are too new or cooling down, roll a 1-in-15 chance per home, and hand the first home
 * that passes to run. run filters the event kinds by stage, shuffles them, usually puts visual
 * kinds before sound-only ones, and calls perform on each kind until one returns a description; it
 * then records the success with markEvent. forceVisit and runSpecific skip the notice, cooldown
 * and distance checks. The perform helpers scan fixed boxes around the home position for doors,
 * glass, torches and containers, and then place blocks, play sounds or spawn ShadowEntity figures.
 */
package com.gardarel.director;

import com.gardarel.entity.ShadowEntity;
import com.gardarel.registry.ModEntities;
import com.gardarel.registry.ModSounds;
import com.gardarel.world.StalkerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Runs haunting events at the player's known homes: signs, notes, doors, knocking, footsteps,
 * chests, soul torches, pumpkins and shadow figures.
 */
public class HomeHaunter {

    /** Ticks a home must have been noticed before it can be haunted. */
    public static final long NOTICE_DELAY = 6000;
    /** Base cooldown between events at one home; divided by the stage. */
    private static final long EVENT_COOLDOWN = 12000;
    /** Base cooldown while the player is at the home; divided by the stage. */
    private static final long PRESENT_COOLDOWN = 3600;
    /**
     * trySign compares this cap with home.signs; at 5 or more, SIGN fails and run goes on to
     * another kind.
     */
    private static final int MAX_SIGNS = 5;
    /**
     * tryNote counts every named paper item within 14 blocks of the home toward this cap, whoever
     * dropped it.
     */
    private static final int MAX_NOTES = 3;
    /**
     * tick only haunts homes whose horizontal distance from the player lies in the range from
     * MIN_DIST to MAX_DIST, inclusive at both ends.
     */
    private static final double MIN_DIST = 16.0;
    private static final double MAX_DIST = 80.0;
    /**
     * Upper bound used by tickPresent; a player standing on the home's center also counts as
     * present.
     */
    private static final double PRESENT_DIST = 24.0;
    /** Volume for knocking and footsteps. */
    private static final float LOUD = 1.6f;

    /**
     * Event kinds; id() gives the lowercase name, e.g. DOOR_SLAM becomes "door_slam", and byId
     * maps such ids back to kinds.
     */
    public enum Kind {
        SIGN, NOTE, DOOR_OPEN, DOOR_SLAM, KNOCK, FOOTSTEPS, CHEST, TORCH_SWAP, PUMPKIN, WINDOW_PEEK, SHADOW_WATCH;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }

        /**
         * Linear search over all constants; an unknown id, or null, gives null, because
         * equals(null) is false.
         */
        public static Kind byId(String id) {
            for (Kind k : values()) if (k.id().equals(id)) return k;
            return null;
        }
    }

    /** Events allowed while the player is at the home. */
    private static final List<Kind> PRESENT_KINDS = List.of(
            Kind.DOOR_SLAM, Kind.KNOCK, Kind.FOOTSTEPS, Kind.CHEST, Kind.TORCH_SWAP, Kind.WINDOW_PEEK, Kind.SHADOW_WATCH);

    /** The event that ran and a description of where. */
    public record Result(Kind kind, String detail) {
    }

    /** Haunts a home while the player is away from it (between MIN_DIST and MAX_DIST). */
    public static void tick(ServerLevel level, ServerPlayer player, StalkerData data, int stage, long now) {
        // Higher stages shorten the wait, e.g. stage 3 gives 12000 / 3 = 4000 ticks; a stage of 0
        // or less is treated as 1, which gives the full 12000 ticks.
        long cooldown = EVENT_COOLDOWN / Math.max(1, stage);
        for (StalkerData.Home home : data.homes()) {
            // A newly noticed home stays quiet for 6000 ticks.
            if (now - home.noticedTick < NOTICE_DELAY) continue;
            if (now - home.lastEventTick < cooldown) continue;
            double dist = horizontalDist(home, player);
            if (dist < MIN_DIST || dist > MAX_DIST) continue;
            // Each eligible home gets its own 1-in-15 roll per call, so the chance for a home is
            // separate from the other homes.
            if (level.random.nextInt(15) != 0) continue;
            // Stops after the first home where an event ran; if run returns null, the loop tries
            // the next home.
            if (run(level, player, home, now, stage, null) != null) return;
        }
    }

    /** Haunts a home the player is at, only when sanity is at most 60, using {@link #PRESENT_KINDS}. */
    public static void tickPresent(ServerLevel level, ServerPlayer player, StalkerData data, int stage, double sanity, long now) {
        // Events happen here only when sanity is 60 or less.
        if (sanity > 60.0) return;
        // For example, stage 2 gives 3600 / 2 = 1800 ticks between events while the player is at
        // the home.
        long cooldown = PRESENT_COOLDOWN / Math.max(1, stage);
        for (StalkerData.Home home : data.homes()) {
            if (now - home.noticedTick < NOTICE_DELAY) continue;
            if (now - home.lastEventTick < cooldown) continue;
            if (horizontalDist(home, player) > PRESENT_DIST) continue;
            if (level.random.nextInt(15) != 0) continue;
            // Restricting run to PRESENT_KINDS leaves out SIGN, NOTE, DOOR_OPEN and PUMPKIN.
            if (run(level, player, home, now, stage, PRESENT_KINDS) != null) return;
        }
    }

    /**
     * Measures from the center of the home block and ignores Y. For example, home (10,64,10) and
     * player at x 13.5, z 14.5 give dx -3 and dz -4, a distance of 5.
     */
    private static double horizontalDist(StalkerData.Home home, ServerPlayer player) {
        double dx = home.pos.getX() + 0.5 - player.getX();
        double dz = home.pos.getZ() + 0.5 - player.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Runs an event at the home nearest to the player, ignoring distance and cooldowns. */
    public static boolean forceVisit(ServerLevel level, ServerPlayer player, StalkerData data, int stage, long now) {
        // Picks the closest home by squared block distance including Y, unlike horizontalDist; on
        // a tie the earlier home wins. With no homes it returns false and runs nothing.
        StalkerData.Home best = null;
        double bestDist = Double.MAX_VALUE;
        for (StalkerData.Home h : data.homes()) {
            double d = h.pos.distSqr(player.blockPosition());
            if (d < bestDist) {
                bestDist = d;
                best = h;
            }
        }
        // The notice delay is skipped as well, but the stage still filters which kinds run can
        // choose.
        return best != null && run(level, player, best, now, stage, null) != null;
    }

    /** Runs one specific event kind at the home, ignoring cooldowns. */
    public static Result runSpecific(ServerLevel level, ServerPlayer player, StalkerData.Home home, long now, Kind kind) {
        // Runs exactly the given kind, with no stage filtering, so SHADOW_WATCH and WINDOW_PEEK
        // can run at any stage.
        if (!areaLoaded(level, home.pos)) return null;
        String detail = perform(kind, level, player, home, 2);
        if (detail == null) return null;
        // Records the event through StalkerData.get(level); the last argument is true only for
        // SIGN.
        StalkerData.get(level).markEvent(home, now, kind == Kind.SIGN);
        return new Result(kind, detail);
    }

    /**
     * Tries the allowed event kinds in random order until one succeeds; all kinds when
     * {@code allowed} is null. Returns null if none could run.
     */
    public static Result run(ServerLevel level, ServerPlayer player, StalkerData.Home home, long now, int stage,
                             List<Kind> allowed) {
        if (!areaLoaded(level, home.pos)) return null;
        // Works on a copy because List.of and PRESENT_KINDS are immutable, and the removals below
        // would throw on them.
        List<Kind> kinds = new ArrayList<>(allowed != null ? allowed : List.of(Kind.values()));
        // Gates kinds by stage. At stage 1, WINDOW_PEEK stays and SHADOW_WATCH is removed; at
        // stage 0, both are removed.
        if (stage < 2) kinds.remove(Kind.SHADOW_WATCH);
        if (stage < 1) kinds.remove(Kind.WINDOW_PEEK);
        // Collections.shuffle needs a java.util.Random, so one is seeded from the level's RNG.
        Collections.shuffle(kinds, new Random(level.random.nextLong()));
        // Usually try visual events before sound-only ones.
        if (level.random.nextInt(100) < 75) {
            // The split keeps the shuffled order within each group; in the other 25% of calls the
            // fully shuffled order is used.
            List<Kind> visual = new ArrayList<>();
            List<Kind> audio = new ArrayList<>();
            for (Kind k : kinds) {
                // DOOR_SLAM moves a block but is grouped here with the sound-only kinds.
                if (k == Kind.KNOCK || k == Kind.FOOTSTEPS || k == Kind.CHEST || k == Kind.DOOR_SLAM) audio.add(k);
                else visual.add(k);
            }
            kinds = new ArrayList<>(visual);
            kinds.addAll(audio);
        }
        // The first kind that returns a description wins. Kinds that find nothing, such as no door
        // or no torch, change nothing, and the loop moves on.
        for (Kind kind : kinds) {
            String detail = perform(kind, level, player, home, stage);
            if (detail != null) {
                StalkerData.get(level).markEvent(home, now, kind == Kind.SIGN);
                return new Result(kind, detail);
            }
        }
        // FOOTSTEPS is never removed and always succeeds, so in practice run returns null only
        // when the area is not loaded, and then markEvent is not called.
        return null;
    }

    /**
     * Dispatches one kind to its helper. It returns a text naming what happened and where, or null
     * when nothing happened.
     */
    private static String perform(Kind kind, ServerLevel level, ServerPlayer player, StalkerData.Home home,
                                  int stage) {
        switch (kind) {
            case SIGN -> {
                BlockPos p = trySign(level, player, home);
                return p == null ? null : "sign at " + fmt(p);
            }
            case NOTE -> {
                BlockPos p = tryNote(level, player, home);
                return p == null ? null : "paper note at " + fmt(p);
            }
            case DOOR_OPEN -> {
                BlockPos p = tryDoor(level, home, false);
                return p == null ? null : "door opened at " + fmt(p);
            }
            case DOOR_SLAM -> {
                BlockPos p = tryDoor(level, home, true);
                return p == null ? null : "door slammed shut at " + fmt(p);
            }
            case KNOCK -> {
                // Knocking uses any lower wooden door half, open or closed.
                List<BlockPos> doors = findDoors(level, home.pos, null);
                if (doors.isEmpty()) return null;
                BlockPos at = doors.get(level.random.nextInt(doors.size()));
                // A null player in playSound sends the sound to every nearby client, including the
                // haunted player.
                level.playSound(null, at, ModSounds.KNOCK.get(), SoundSource.AMBIENT, LOUD, 1.0f);
                // Knocking blinds for 30 ticks and footsteps for 40.
                blindAtHome(level, home, 30);
                return "knocking at " + fmt(at);
            }
            case FOOTSTEPS -> {
                // The footsteps play at the home position itself, so this kind needs no blocks and
                // cannot fail.
                level.playSound(null, home.pos, ModSounds.FOOTSTEPS.get(), SoundSource.AMBIENT, LOUD, 1.0f);
                blindAtHome(level, home, 40);
                return "footsteps inside " + fmt(home.pos);
            }
            case CHEST -> {
                // Only a sound plays; the chest or barrel is not opened or changed.
                BlockPos p = findRandom(level, home.pos, s -> s.is(Blocks.CHEST) || s.is(Blocks.BARREL));
                if (p == null) return null;
                level.playSound(null, p, SoundEvents.CHEST_OPEN, SoundSource.AMBIENT, 2.0f, 0.8f);
                return "a chest opened at " + fmt(p);
            }
            case TORCH_SWAP -> {
                BlockPos p = trySwapTorch(level, home);
                return p == null ? null : "torch turned to soul fire at " + fmt(p);
            }
            case PUMPKIN -> {
                BlockPos p = tryPumpkin(level, player, home);
                return p == null ? null : "a carved pumpkin appeared at " + fmt(p);
            }
            case WINDOW_PEEK -> {
                BlockPos p = tryWindow(level, home);
                return p == null ? null : "a figure is at a window, at " + fmt(p);
            }
            case SHADOW_WATCH -> {
                BlockPos p = tryShadow(level, home);
                return p == null ? null : "a figure is standing at " + fmt(p);
            }
        }
        // Every current constant returns inside its case, so this line is reached only by a kind
        // that has no case.
        return null;
    }

    /** Briefly blinds every player within 16 blocks horizontally and 12 vertically of the home. */
    private static void blindAtHome(ServerLevel level, StalkerData.Home home, int ticks) {
        // Checks every player in the level, not just the one being haunted. The vertical test
        // compares with the home's integer Y, not the block center.
        for (ServerPlayer p : level.players()) {
            double dx = home.pos.getX() + 0.5 - p.getX();
            double dz = home.pos.getZ() + 0.5 - p.getZ();
            if (dx * dx + dz * dz <= 16.0 * 16.0 && Math.abs(home.pos.getY() - p.getY()) <= 12)
                SanityEffects.blind(p, ticks);
        }
    }

    /**
     * Formats a position as space-separated coordinates, e.g. "12 64 -30".
     */
    private static String fmt(BlockPos p) {
        return p.getX() + " " + p.getY() + " " + p.getZ();
    }

    /** Whether the corners of the area around the home are loaded. */
    private static boolean areaLoaded(ServerLevel level, BlockPos c) {
        // Only the four corners 9 blocks out at the home's Y are checked. They cover the ±8 scans
        // in findDoors and findRandom.
        int r = 9;
        // With r = 9 the corners sit one block past the ±8 horizontal scans.
        return level.isLoaded(c.offset(r, 0, r)) && level.isLoaded(c.offset(-r, 0, r))
                && level.isLoaded(c.offset(r, 0, -r)) && level.isLoaded(c.offset(-r, 0, -r));
    }

    /** A random air block standing on a solid floor near the home, or null. */
    private static BlockPos findFloorSpot(ServerLevel level, StalkerData.Home home, int range) {
        // Up to 24 random tries in a box of (2·range+1)² columns and Y offsets from -1 to +2;
        // range 6 gives 13×4×13 cells. Returns null if every try fails.
        for (int i = 0; i < 24; i++) {
            BlockPos p = home.pos.offset(
                    level.random.nextIntBetweenInclusive(-range, range),
                    level.random.nextIntBetweenInclusive(-1, 2),
                    level.random.nextIntBetweenInclusive(-range, range));
            BlockPos below = p.below();
            if (level.getBlockState(p).isAir() && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP))
                return p;
        }
        return null;
    }

    /** Free floor cells just outside the home's doors. */
    private static List<BlockPos> doorSteps(ServerLevel level, StalkerData.Home home) {
        List<BlockPos> steps = new ArrayList<>();
        for (BlockPos door : findDoors(level, home.pos, null)) {
            BlockState state = level.getBlockState(door);
            // The door's two horizontal neighbours along its FACING axis are the two sides of the
            // doorway.
            Direction facing = state.getValue(DoorBlock.FACING);
            BlockPos a = door.relative(facing);
            BlockPos b = door.relative(facing.getOpposite());
            // The side farther from the home's center is taken as outside.
            BlockPos outside = a.distSqr(home.pos) >= b.distSqr(home.pos) ? a : b;
            BlockPos below = outside.below();
            if (level.getBlockState(outside).isAir()
                    && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP))
                steps.add(outside);
        }
        return steps;
    }

    /** Standing sign rotation (0-15, 22.5 degrees each) facing toward the player. */
    static int rotationToward(BlockPos spot, ServerPlayer player) {
        // Maps the direction to the player onto the 16 standing-sign rotations, with 0 facing
        // south. A player due east gives dx>0 and dz=0, so atan2 is -90°, which rounds to -4;
        // floorMod makes that 12, which faces east.
        double dx = player.getX() - (spot.getX() + 0.5);
        double dz = player.getZ() - (spot.getZ() + 0.5);
        double yaw = Math.toDegrees(Math.atan2(-dx, dz));
        return Math.floorMod((int) Math.round(yaw / 22.5), 16);
    }

    /** Places a sign, preferably in front of a door, otherwise on a floor spot near the home. */
    private static BlockPos trySign(ServerLevel level, ServerPlayer player, StalkerData.Home home) {
        // The cap is checked before any scanning, so a full home costs nothing.
        if (home.signs >= MAX_SIGNS) {
            return null;
        }
        // Door steps come first in shuffled order; up to 12 random floor spots are appended after
        // them. A duplicate position is harmless because the first position that works ends the
        // search.
        List<BlockPos> candidates = doorSteps(level, home);
        Collections.shuffle(candidates, new Random(level.random.nextLong()));
        for (int i = 0; i < 12; i++) {
            BlockPos spot = findFloorSpot(level, home, 6);
            if (spot != null) candidates.add(spot);
        }
        for (BlockPos p : candidates) {
            BlockState sign = Blocks.OAK_SIGN.defaultBlockState().setValue(StandingSignBlock.ROTATION,
                    rotationToward(p, player));
            // canSurvive rejects spots without support below, and the loop goes on to the next
            // candidate.
            if (!sign.canSurvive(level, p)) continue;
            // Notifies neighbours and sends the change to clients.
            level.setBlock(p, sign, Block.UPDATE_ALL);
            // The block entity exists only after setBlock, so the text is written afterwards.
            if (level.getBlockEntity(p) instanceof SignBlockEntity be) {
                String[] lines = pickText(level, player);
                SignText text = be.getFrontText();
                for (int line = 0; line < 4; line++)
                    text = text.setMessage(line, Component.literal(lines[line]));
                // The true argument writes the front side, the side that faces the player through
                // ROTATION.
                be.setText(text, true);
                be.setChanged();
                // Sends the block again so clients receive the new text.
                level.sendBlockUpdated(p, sign, sign, Block.UPDATE_ALL);
            }
            // The position is returned even if no sign block entity was found; the sign then keeps
            // its blank default text.
            return p;
        }
        return null;
    }

    /** Four sign lines, picked at random. */
    private static String[] pickText(ServerLevel level, ServerPlayer player) {
        // The player's name and the in-game day are built into some lines; the day is getDayTime /
        // 24000, so 50000 gives day 2.
        String name = player.getName().getString();
        long day = level.getDayTime() / 24000L;
        // Every option has exactly four strings because trySign reads indexes 0 to 3. The "Home?"
        // entry appears twice, so it is picked 2 times in 33.
        String[][] options = {
                {"", "Home?", "", ""},
                {"", "Home?", "", ""},
                {"", "You left the", "door open.", ""},
                {"Day " + day, "", "Still here.", ""},
                {name, "", "?", ""},
                {"", "Who lives", "here?", ""},
                {"I remember", "this place.", "", ""},
                {"Welcome back,", name, "", ""},
                {"", "Where did", "you go?", ""},
                {"", "Don't", "sleep.", ""},
                {"I counted", "every night.", "", ""},
                {"", "It's warm", "in here.", ""},
                {"", "You were gone", "so long.", ""},
                {"", "I fixed", "your bed.", ""},
                {"", "Check the", "windows.", ""},
                {"", "Not alone", "anymore.", ""},
                {"", "I like it", "here.", ""},
                {"", "Don't open", "the door.", ""},
                {"", "Behind you.", "", ""},
                {name + ",", "don't look", "up.", ""},
                {"Day " + day, "You didn't", "come back.", ""},
                {"", "Close the", "curtains.", ""},
                {"", "Sleep well.", "", ""},
                {"", "I saw you", "leave.", ""},
                {"", "Stay", "inside.", ""},
                {"", "Look at me.", "", ""},
                {"", "Why are you", "running?", ""},
                {"", "Mine now.", "", ""},
                {"I know", "where you", "sleep.", ""},
                {"Welcome", "home,", name, ""},
                {"", "I waited", "for you.", ""},
                {"", "Come in.", "", ""},
                {"", "It's cold", "outside.", ""},
        };
        // Picks uniformly over the rows, counting the duplicate.
        return options[level.random.nextInt(options.length)];
    }

    private static final String[] SLEEP_NOTES = {
            "I watched you sleep.",
            "You talk in your sleep.",
            "You were smiling.",
            "I stayed all night.",
            "Your eyes were open.",
            "I counted your breaths.",
            "Sleep tight.",
            "I'll be back tomorrow.",
            "You looked so peaceful.",
            "I tucked you in.",
            "You almost woke up.",
            "I was right here.",
    };

    /**
     * Picks one of the fixed SLEEP_NOTES with the caller's RandomSource.
     */
    public static String randomSleepNote(RandomSource random) {
        return SLEEP_NOTES[random.nextInt(SLEEP_NOTES.length)];
    }

    private static BlockPos tryNote(ServerLevel level, ServerPlayer player, StalkerData.Home home) {
        // Named paper within 14 blocks of the home counts as an existing note, matching the custom
        // name that dropNoteAt sets.
        List<ItemEntity> existing = level.getEntitiesOfClass(ItemEntity.class,
                new AABB(home.pos).inflate(14.0),
                e -> e.getItem().is(Items.PAPER) && e.getItem().has(DataComponents.CUSTOM_NAME));
        if (existing.size() >= MAX_NOTES) return null;
        BlockPos p = findFloorSpot(level, home, 5);
        if (p == null) return null;
        String name = player.getName().getString();
        long day = level.getDayTime() / 24000L;
        // Rebuilt on each call so the name and day are current; one of the eight is picked
        // uniformly.
        String[] notes = {
                "Day " + day + ". Still counting.",
                name + " lives here.",
                "I was here before you.",
                "Look behind you.",
                "You don't remember, do you?",
                "Your bed is still warm.",
                "I moved your things.",
                "Almost home.",
        };
        dropNoteAt(level, p, notes[level.random.nextInt(notes.length)]);
        return p;
    }

    /** Drops a motionless, never-despawning paper item named with the text in dark red. */
    public static void dropNoteAt(ServerLevel level, BlockPos p, String text) {
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(text).withStyle(ChatFormatting.DARK_RED));
        // The item is placed at the center of the floor cell, 0.1 above its base.
        ItemEntity item = new ItemEntity(level, p.getX() + 0.5, p.getY() + 0.1, p.getZ() + 0.5, stack);
        // Zero motion keeps the note where it was dropped instead of letting it scatter.
        item.setDeltaMovement(Vec3.ZERO);
        item.setUnlimitedLifetime();
        level.addFreshEntity(item);
    }

    /** Places a carved pumpkin facing the player on the surface around the home. */
    private static BlockPos tryPumpkin(ServerLevel level, ServerPlayer player, StalkerData.Home home) {
        // Counts carved pumpkins in a 25×9×25 box around the home; two or more block this event.
        int count = 0;
        for (BlockPos q : BlockPos.betweenClosed(home.pos.offset(-12, -4, -12), home.pos.offset(12, 4, 12)))
            if (level.getBlockState(q).is(Blocks.CARVED_PUMPKIN)) count++;
        if (count >= 2) return null;
        // Up to 60 random columns within ±9. A column like dx 3, dz 5 is allowed, because only
        // positions with both offsets under 4 are skipped.
        for (int i = 0; i < 60; i++) {
            int dx = level.random.nextIntBetweenInclusive(-9, 9);
            int dz = level.random.nextIntBetweenInclusive(-9, 9);
            // Keep away from the home's center.
            if (Math.abs(dx) < 4 && Math.abs(dz) < 4) continue;
            BlockPos column = home.pos.offset(dx, 0, dz);
            if (!level.isLoaded(column)) continue;
            // The heightmap gives the first free cell above the top motion-blocking, non-leaf
            // block; it must lie within 4 blocks of the home's Y.
            BlockPos p = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
            if (Math.abs(p.getY() - home.pos.getY()) > 4) continue;
            BlockPos below = p.below();
            if (!level.getBlockState(p).isAir() || !level.getBlockState(below).isFaceSturdy(level, below, Direction.UP))
                continue;
            double pdx = player.getX() - (p.getX() + 0.5);
            double pdz = player.getZ() - (p.getZ() + 0.5);
            // Faces along the axis where the player is farther away; a tie goes to north or south.
            // For example, pdx 5 and pdz -2 give EAST.
            Direction face = Math.abs(pdx) > Math.abs(pdz) ? (pdx > 0 ? Direction.EAST : Direction.WEST)
                    : (pdz > 0 ? Direction.SOUTH : Direction.NORTH);
            level.setBlock(p, Blocks.CARVED_PUMPKIN.defaultBlockState().setValue(CarvedPumpkinBlock.FACING, face),
                    Block.UPDATE_ALL);
            return p;
        }
        return null;
    }

    /**
     * Matches plain glass, glass panes, and the stained variants of both.
     */
    private static boolean isGlass(BlockState s) {
        return s.is(Blocks.GLASS) || s.is(Blocks.GLASS_PANE)
                || s.getBlock() instanceof StainedGlassBlock || s.getBlock() instanceof StainedGlassPaneBlock;
    }

    /** Spawns a shadow peeking through a window, unless one already exists nearby. */
    private static BlockPos tryWindow(ServerLevel level, StalkerData.Home home) {
        // Any ShadowEntity within 128 blocks of the home cancels the event, wherever that shadow
        // came from.
        if (!level.getEntitiesOfClass(ShadowEntity.class, new AABB(home.pos).inflate(128)).isEmpty()) return null;
        return spawnAtWindow(level, home.pos, 12);
    }

    /**
     * Spawns a peeking shadow outside a glass block, 1-2 blocks below the outer cell. The first pass
     * wants the outside under open sky and the inside covered; the second only wants the outside
     * farther from the center. Returns the shadow's feet position, or null.
     */
    public static BlockPos spawnAtWindow(ServerLevel level, BlockPos center, int radius) {
        // Scans radius blocks horizontally, and from 2 below to 4 above the center.
        List<BlockPos> windows = new ArrayList<>();
        // immutable() is needed because betweenClosed reuses one mutable position.
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-radius, -2, -radius), center.offset(radius, 4, radius)))
            if (isGlass(level.getBlockState(p))) windows.add(p.immutable());
        Collections.shuffle(windows, new Random(level.random.nextLong()));
        // Pass 0 wants a true window (outside under open sky, inside covered); pass 1 is the
        // fallback when no glass passes.
        for (int pass = 0; pass < 2; pass++) {
            for (BlockPos window : windows) {
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    BlockPos outside = window.relative(d);
                    BlockPos inside = window.relative(d.getOpposite());
                    // Both sides of the glass must be air so the figure can be seen through it.
                    if (!level.getBlockState(outside).isAir() || !level.getBlockState(inside).isAir()) continue;
                    boolean ok = pass == 0
                            ? (level.canSeeSky(outside) && !level.canSeeSky(inside))
                            : outside.distSqr(center) > inside.distSqr(center);
                    if (!ok) continue;
                    // Feet 1 or 2 below the outer cell need three air blocks upward, so at dy 2
                    // the head column reaches the outer cell; no floor is required, because
                    // gravity is turned off.
                    for (int dy = 1; dy <= 2; dy++) {
                        BlockPos feet = outside.below(dy);
                        if (!level.getBlockState(feet).isAir() || !level.getBlockState(feet.above()).isAir()
                                || !level.getBlockState(feet.above(2)).isAir()) continue;
                        ShadowEntity shadow = ModEntities.SHADOW.get().create(level);
                        // If the entity cannot be created, the whole attempt ends with null.
                        if (shadow == null) return null;
                        shadow.moveTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5,
                                d.getOpposite().toYRot(), 0.0f);
                        shadow.setNoGravity(true);
                        shadow.setStopDistance(500.0);
                        // The first value passed to setPeek is random, from 120 to 379.
                        shadow.setPeek(120 + level.random.nextInt(260), 3.0);
                        level.addFreshEntity(shadow);
                        return feet;
                    }
                }
            }
        }
        return null;
    }

    /** Lower halves of wooden doors near the center; filtered by open state unless {@code open} is null. */
    private static List<BlockPos> findDoors(ServerLevel level, BlockPos c, Boolean open) {
        // Scans a 17×7×17 box and keeps only lower halves, so each door is listed once.
        List<BlockPos> doors = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-8, -3, -8), c.offset(8, 3, 8))) {
            BlockState s = level.getBlockState(p);
            if (s.getBlock() instanceof DoorBlock && s.is(BlockTags.WOODEN_DOORS)
                    && s.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER
                    && (open == null || s.getValue(DoorBlock.OPEN) == open))
                doors.add(p.immutable());
        }
        return doors;
    }

    /** Slam closes an open door; otherwise opens a closed one. */
    private static BlockPos tryDoor(ServerLevel level, StalkerData.Home home, boolean slam) {
        // A slam looks for open doors (open = true); an opening looks for closed ones. Either way
        // the chosen door ends in the other state.
        List<BlockPos> doors = findDoors(level, home.pos, slam);
        if (doors.isEmpty()) return null;
        BlockPos pos = doors.get(level.random.nextInt(doors.size()));
        BlockState state = level.getBlockState(pos);
        ((DoorBlock) state.getBlock()).setOpen(null, level, state, pos, !slam);
        return pos;
    }

    /** A random matching block near the center, or null. */
    private static BlockPos findRandom(ServerLevel level, BlockPos c, StatePredicate predicate) {
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-8, -3, -8), c.offset(8, 3, 8))) {
            if (predicate.test(level.getBlockState(p))) found.add(p.immutable());
        }
        if (found.isEmpty()) return null;
        return found.get(level.random.nextInt(found.size()));
    }

    /**
     * A small functional interface so callers can pass block-state tests as lambdas.
     */
    private interface StatePredicate {
        boolean test(BlockState state);
    }

    /** Replaces a torch near the home with its soul fire variant. */
    private static BlockPos trySwapTorch(ServerLevel level, StalkerData.Home home) {
        // Only normal torches match, so a torch that was already turned to soul fire is never
        // picked again.
        BlockPos p = findRandom(level, home.pos, s -> s.is(Blocks.TORCH) || s.is(Blocks.WALL_TORCH));
        if (p == null) return null;
        BlockState old = level.getBlockState(p);
        BlockState replacement;
        // A wall torch keeps its FACING so it stays on the same wall; a standing torch needs no
        // properties.
        if (old.is(Blocks.WALL_TORCH))
            replacement = Blocks.SOUL_WALL_TORCH.defaultBlockState()
                    .setValue(WallTorchBlock.FACING, old.getValue(WallTorchBlock.FACING));
        else replacement = Blocks.SOUL_TORCH.defaultBlockState();
        level.setBlock(p, replacement, Block.UPDATE_ALL);
        level.playSound(null, p, SoundEvents.FIRE_EXTINGUISH, SoundSource.AMBIENT, 1.5f, 0.8f);
        return p;
    }

    /** Spawns a standing shadow inside the home, unless one already exists nearby. */
    private static BlockPos tryShadow(ServerLevel level, StalkerData.Home home) {
        // Same 128-block check as tryWindow, so at most one event-spawned figure is near the home.
        if (!level.getEntitiesOfClass(ShadowEntity.class, new AABB(home.pos).inflate(128)).isEmpty()) return null;
        // Two free blocks on a solid floor close to the home's center.
        BlockPos spot = null;
        // Up to 24 tries within ±3 at exactly the home's Y; a spot needs two air blocks over a
        // sturdy floor.
        for (int i = 0; i < 24 && spot == null; i++) {
            BlockPos p = home.pos.offset(
                    level.random.nextIntBetweenInclusive(-3, 3), 0,
                    level.random.nextIntBetweenInclusive(-3, 3));
            BlockPos below = p.below();
            if (level.getBlockState(p).isAir() && level.getBlockState(p.above()).isAir()
                    && level.getBlockState(below).isFaceSturdy(level, below, Direction.UP))
                spot = p;
        }
        if (spot == null) return null;
        ShadowEntity shadow = ModEntities.SHADOW.get().create(level);
        if (shadow == null) return null;
        // A random yaw; unlike the window figure, this one keeps gravity.
        shadow.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5,
                level.random.nextFloat() * 360.0f, 0.0f);
        shadow.setStopDistance(500.0);
        level.addFreshEntity(shadow);
        return spot;
    }
}
