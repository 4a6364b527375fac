package com.gardarel.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-level state for the day-based stalker, stored once per save:
 *   - stageOverride: when >= 0 it pins the effective stage instead of
 *     deriving it from Game Days.
 *   - sightings / lastSightingTick / lastTraceTick.
 *   - homes: known player bases, each with the tick it was noticed, the tick
 *     of its last event and a count of signs.
 *   - structures: generated structures with position, id and tick.
 *   - the false-night record.
 */
public class StalkerData extends SavedData {
    /**
     * This name is the key in the overworld's data storage. Renaming it leaves the data stored
     * under the old name unread.
     */
    private static final String NAME = "lost_memory_stalker";
    /**
     * The null argument means no data fixer runs when the data is loaded.
     */
    private static final Factory<StalkerData> FACTORY =
            new Factory<>(StalkerData::new, StalkerData::load, null);

    /** Game Days at which each Stage begins. */
    private static final int[] STAGE_DAYS = {0, 2, 6, 12};

    /**
     * Change lastEventTick and signs through markEvent so the data is marked dirty and saved.
     */
    public static class Home {
        public final BlockPos pos;
        public final long noticedTick;
        public long lastEventTick;
        public int signs;

        public Home(BlockPos pos, long noticedTick, long lastEventTick, int signs) {
            this.pos = pos;
            this.noticedTick = noticedTick;
            this.lastEventTick = lastEventTick;
            this.signs = signs;
        }
    }

    /** A generated structure: its position, id and the tick it was recorded. */
    public record Structure(BlockPos pos, String id, long tick) {}

    private int stageOverride = -1;     // -1 = follow Game Days
    private int sightings = 0;
    /**
     * The value is far in the past, so on a new world a million ticks have already passed since
     * the last sighting or trace.
     */
    private long lastSightingTick = -1_000_000L;
    private long lastTraceTick = -1_000_000L;
    private final List<Home> homes = new ArrayList<>();
    /**
     * When a sixth home is added, the earliest one is dropped.
     */
    private static final int MAX_HOMES = 5; // max homes remembered at once
    private final List<Structure> structures = new ArrayList<>();
    // False-night record.
    private long falseNightStartGame = 0L;
    private long falseNightEndGame = 0L;
    private long falseNightFakeStart = 0L;
    /**
     * With a start of -10, day 0 already counts as ten days after the last false night.
     */
    private long lastFalseNightDay = -10L;
    // Set when a false night is recorded, changed through setFalseNightPending.
    private boolean falseNightPending = false;

    public long falseNightStartGame() { return falseNightStartGame; }
    public long falseNightEndGame() { return falseNightEndGame; }
    public long falseNightFakeStart() { return falseNightFakeStart; }
    public long lastFalseNightDay() { return lastFalseNightDay; }
    public boolean falseNightPending() { return falseNightPending; }
    public void setFalseNightPending(boolean pending) { this.falseNightPending = pending; this.setDirty(); }
    /**
     * Always sets pending to true, whatever it was before.
     */
    public void setFalseNight(long startGame, long endGame, long fakeStartTimeOfDay, long day) {
        this.falseNightStartGame = startGame;
        this.falseNightEndGame = endGame;
        this.falseNightFakeStart = fakeStartTimeOfDay;
        this.lastFalseNightDay = day;
        this.falseNightPending = true;
        this.setDirty();
    }

    /**
     * This returns the live list. Edits made through it do not mark the data dirty.
     */
    public List<Structure> structures() { return structures; }
    public void addStructure(BlockPos pos, String id, long tick) {
        structures.add(new Structure(pos.immutable(), id, tick));
        while (structures.size() > 300) structures.remove(0); // safety cap
        this.setDirty();
    }

    /** One StalkerData per save, attached to the overworld's storage. */
    public static StalkerData get(ServerLevel level) {
        // Always reads the overworld's storage, so every dimension gets the same instance.
        return level.getServer().overworld().getDataStorage()
                .computeIfAbsent(FACTORY, NAME);
    }

    public boolean hasStageOverride() {
        return stageOverride >= 0;
    }

    /** The Stage in force right now: the override if set, else derived from Game Days. */
    public int effectiveStage(long day) {
        // The override is returned as is and is never clamped to 0..3.
        if (stageOverride >= 0) return stageOverride;
        int stage = 0;
        // STAGE_DAYS must stay ascending. For example, day 5 gives stage 1, day 12 or later gives
        // 3, and a negative day gives 0.
        for (int i = 0; i < STAGE_DAYS.length; i++) {
            if (day >= STAGE_DAYS[i]) stage = i;
        }
        return stage;
    }

    /**
     * A negative value clears the override.
     */
    public void setStageOverride(int stage) {
        this.stageOverride = stage;
        this.setDirty();
    }

    public void recordSighting(long gameTime) {
        this.sightings++;
        this.lastSightingTick = gameTime;
        this.setDirty();
    }

    /** Starts the sighting cooldown when a Shadow is sent; only a stared-out one counts as a sighting. */
    public void recordSightingSent(long gameTime) {
        this.lastSightingTick = gameTime;
        this.setDirty();
    }

    public void recordTrace(long gameTime) {
        this.lastTraceTick = gameTime;
        this.setDirty();
    }

    public int sightings() {
        return sightings;
    }

    public long lastSightingTick() {
        return lastSightingTick;
    }

    public long lastTraceTick() {
        return lastTraceTick;
    }

    /**
     * This returns the live list. Edits made through it do not mark the data dirty.
     */
    public List<Home> homes() {
        return homes;
    }

    /** Register a home; no-op if an already-known home is within 24 blocks. */
    public boolean addHomeIfNew(BlockPos pos, long noticedTick) {
        for (Home h : homes) {
            // The comparison uses squared distance, under 576. A home exactly 24 blocks away
            // counts as new.
            if (h.pos.distSqr(pos) < 24 * 24) return false;
        }
        // A new home's last event starts at the tick it was noticed, with zero signs.
        homes.add(new Home(pos.immutable(), noticedTick, noticedTick, 0));
        // Drop the oldest homes beyond the cap.
        while (homes.size() > MAX_HOMES) homes.remove(0);
        this.setDirty();
        return true;
    }

    /**
     * home must come from homes(); otherwise the change is never saved.
     */
    public void markEvent(Home home, long gameTime, boolean wasSign) {
        home.lastEventTick = gameTime;
        if (wasSign) home.signs++;
        this.setDirty();
    }

    public static StalkerData load(CompoundTag tag, HolderLookup.Provider registries) {
        StalkerData data = new StalkerData();
        // getInt and getLong give 0 for a missing key. Only FnDay falls back to its field default.
        data.stageOverride = tag.getInt("StageOverride");
        data.sightings = tag.getInt("Sightings");
        data.lastSightingTick = tag.getLong("LastSightingTick");
        data.lastTraceTick = tag.getLong("LastTraceTick");
        // A missing or differently typed list loads as empty.
        ListTag list = tag.getList("Homes", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag h = list.getCompound(i);
            data.homes.add(new Home(
                    new BlockPos(h.getInt("X"), h.getInt("Y"), h.getInt("Z")),
                    h.getLong("Noticed"), h.getLong("LastEvent"), h.getInt("Signs")));
        }
        data.falseNightStartGame = tag.getLong("FnStart");
        data.falseNightEndGame = tag.getLong("FnEnd");
        data.falseNightFakeStart = tag.getLong("FnFake");
        data.lastFalseNightDay = tag.contains("FnDay") ? tag.getLong("FnDay") : -10L;
        data.falseNightPending = tag.getBoolean("FnPending");
        ListTag sl = tag.getList("Structures", Tag.TAG_COMPOUND);
        for (int i = 0; i < sl.size(); i++) {
            CompoundTag s = sl.getCompound(i);
            data.structures.add(new Structure(
                    new BlockPos(s.getInt("X"), s.getInt("Y"), s.getInt("Z")),
                    s.getString("Id"), s.getLong("Tick")));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // These keys must match the ones read in load.
        tag.putInt("StageOverride", stageOverride);
        tag.putInt("Sightings", sightings);
        tag.putLong("LastSightingTick", lastSightingTick);
        tag.putLong("LastTraceTick", lastTraceTick);
        tag.putLong("FnStart", falseNightStartGame);
        tag.putLong("FnEnd", falseNightEndGame);
        tag.putLong("FnFake", falseNightFakeStart);
        tag.putLong("FnDay", lastFalseNightDay);
        tag.putBoolean("FnPending", falseNightPending);
        ListTag list = new ListTag();
        for (Home h : homes) {
            CompoundTag c = new CompoundTag();
            c.putInt("X", h.pos.getX());
            c.putInt("Y", h.pos.getY());
            c.putInt("Z", h.pos.getZ());
            c.putLong("Noticed", h.noticedTick);
            c.putLong("LastEvent", h.lastEventTick);
            c.putInt("Signs", h.signs);
            list.add(c);
        }
        tag.put("Homes", list);
        ListTag sl = new ListTag();
        for (Structure st : structures) {
            CompoundTag c = new CompoundTag();
            c.putInt("X", st.pos().getX());
            c.putInt("Y", st.pos().getY());
            c.putInt("Z", st.pos().getZ());
            c.putString("Id", st.id());
            c.putLong("Tick", st.tick());
            sl.add(c);
        }
        tag.put("Structures", sl);
        return tag;
    }
}
