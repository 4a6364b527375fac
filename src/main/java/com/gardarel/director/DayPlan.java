package com.gardarel.director;

import com.gardarel.world.StalkerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

/**
 * Each cycle's scariness, decided once per player from the seed and the cycle number.
 *
 * - Intensity scales with the cycle count, so the game keeps escalating through long play.
 * - Some cycles are deliberately QUIET, with no scheduled moments. Cycles 0–1 never are.
 * - The director commits to firing the scheduled moments at fixed times, and the
 *   player still can't see the schedule, the roll, or when one already happened.
 */
public final class DayPlan {

    /**
     * Only `fired` changes after construction. It advances one slot for each moment that is
     * delivered or dropped.
     */
    public static final class Plan {
        public final int cycle;
        public final boolean quiet;
        /** 0.8 (gentle) – 2.4 (punishing); 0 on quiet cycles. */
        public final double intensity;
        /** Moments the director MUST fire at these day-times (sorted). */
        public final long[] forceAt;
        /** Next undelivered entry in {@link #forceAt}. */
        public int fired;

        Plan(int cycle, boolean quiet, double intensity, long[] forceAt, int fired) {
            this.cycle = cycle; this.quiet = quiet; this.intensity = intensity;
            this.forceAt = forceAt; this.fired = fired;
        }
    }

    private static final Map<UUID, Plan> PLANS = new HashMap<>();

    private DayPlan() {}

    /**
     * Cycles begin at day time 11000, just before sunset. For example, day time 0 is cycle 0,
     * 11000 is cycle 1, and 35000 is cycle 2.
     */
    public static int cycle(ServerLevel level) {
        return (int) Math.floorDiv(level.getDayTime() + 13000L, 24000L);
    }

    /**
     * Plans are cached per player and rebuilt when the cycle changes. The seed uses only the world
     * seed and the cycle, so every player gets the same schedule, and a rebuild after a restart
     * reproduces it.
     */
    public static Plan get(ServerLevel level, ServerPlayer player) {
        UUID id = player.getUUID();
        int cycle = cycle(level);
        Plan existing = PLANS.get(id);
        if (existing != null && existing.cycle == cycle) return existing;

        // The order in which `r` is consumed matters. The quiet roll is only drawn from cycle 2
        // on, and any reordering changes every plan for a given seed.
        Random r = new Random(level.getSeed() * 31L + cycle * 0x9E3779B97F4A7C15L);
        // Quiet chance is 30% at cycle 2. It falls 2.5 points per cycle to 10% at cycle 10 and is
        // floored at 8% from cycle 11.
        boolean quiet = cycle >= 2 && r.nextDouble() < Math.max(0.08, 0.30 - 0.025 * (cycle - 2));
        // For example, cycle 6 gives 1.5 ± 0.3 before clamping.
        double intensity = quiet ? 0.0
            : Mth.clamp(0.9 + 0.12 * (cycle - 1) + (r.nextDouble() - 0.5) * 0.6, 0.8, 2.4);

        // Night moments plus a few during the following day.
        int nightCount = quiet ? 0 : Math.min(4, 1 + (cycle - 1) / 4);
        // Night slots are 1 through cycle 4, 2 for cycles 5–8, 3 for 9–12 and 4 from 13; cycle 0
        // also gets 1 because -1/4 truncates to 0. Day slots are 1, rising to 2 from cycle 4 and 3
        // from cycle 9.
        int dayCount = quiet ? 0 : 1 + (cycle >= 4 ? 1 : 0) + (cycle >= 9 ? 1 : 0);
        int count = nightCount + dayCount;
        // This is the cycle start in absolute day time, consistent with cycle(); cycle 1 starts at
        // 11000.
        long start = cycle * 24000L - 13000L;
        long[] times = new long[count];
        for (int i = 0; i < count; i++) {
            if (i >= nightCount) {
                // Day: between 13500 and 23000 ticks into the cycle.
                times[i] = start + 13500L + r.nextInt(9500);
            } else {
                // First night moment after dark, others any time in the cycle.
                times[i] = i == 0 ? start + 1500L + r.nextInt(11000) : start + r.nextInt(22000);
            }
        }
        // Later night slots can land after day slots, so sorting keeps `fired` moving forward in
        // time.
        Arrays.sort(times);

        // A save reloaded mid-window shouldn't retro-fire what it slept through.
        int fired = 0;
        // Entries more than 6000 ticks overdue start out as fired, matching the drop window in
        // tickForced.
        long now = level.getDayTime();
        while (fired < count && times[fired] + 6000L < now) fired++;

        Plan plan = new Plan(cycle, quiet, intensity, times, fired);
        PLANS.put(id, plan);
        return plan;
    }

    /** Delivers at most one due moment. */
    public static void tickForced(ServerLevel level, ServerPlayer player, int stage, long now) {
        Plan plan = get(level, player);
        if (plan.quiet || plan.fired >= plan.forceAt.length) return;
        long t = level.getDayTime();
        long at = plan.forceAt[plan.fired];
        if (t < at) return;            // not yet
        // The slot is used up before delivery, even if it is dropped below or forceOne finds
        // nothing to run.
        plan.fired++;
        if (t > at + 6000L) return;    // window missed long ago: silently drop, don't avalanche
        forceOne(level, player, stage, now);
    }

    /**
     * Deliver one scheduled haunting: try the stronger events that fit where the
     * player is, in a seeded order, and fall back to a small scare that always
     * lands so the slot is not wasted.
     */
    public static void forceOne(ServerLevel level, ServerPlayer player, int stage, long now) {
        StalkerData data = StalkerData.get(level);
        // Depth of 8 or more selects cave events. Otherwise, sky visibility splits outdoors from
        // indoors, and the stage gates the harsher entries.
        int depth = CaveEvents.depth(level, player.blockPosition());
        boolean outdoors = level.canSeeSky(player.blockPosition());
        List<BooleanSupplier> strong = new ArrayList<>();

        if (depth >= 8) {
            strong.add(() -> CaveEvents.force("watch", level, player) != null);
            strong.add(() -> CaveEvents.force("sign", level, player) != null);
            strong.add(() -> CaveEvents.force("torch", level, player) != null);
            if (stage >= 2) strong.add(() -> CaveEvents.force("dig", level, player) != null);
            if (stage >= 3) strong.add(() -> CaveEvents.force("runner", level, player) != null);
        } else if (outdoors) {
            strong.add(() -> RandomEvents.spawnTreePeek(level, player));
            strong.add(() -> RandomEvents.groundNote(level, player));
            strong.add(() -> RandomEvents.roadSign(level, player));
            strong.add(() -> StructureEvents.place(StructureEvents.pick(level, player), level, player, false) != null);
            strong.add(() -> SanityDirector.spawnSighting(level, player, Mth.clamp(stage, 1, 3)));
            strong.add(() -> HomeHaunter.forceVisit(level, player, data, stage, now));
            if (stage >= 2) strong.add(() -> RandomEvents.spawnChase(level, player));
            if (stage >= 2) strong.add(() -> StareEvent.start(level, player, 3) > 0);
        } else {
            strong.add(() -> RandomEvents.spawnWindowPeek(level, player));
            strong.add(() -> HomeHaunter.forceVisit(level, player, data, stage, now));
            // This always succeeds, so indoors the small-scare fallback is never reached.
            strong.add(() -> { RandomEvents.pocketNote(level, player); return true; });
        }
        // tickForced has already advanced `fired`, so each slot in a cycle gets its own order, and
        // that order is reproducible.
        long orderSeed = level.getSeed() + cycle(level) * 7919L + get(level, player).fired * 104729L;
        Collections.shuffle(strong, new Random(orderSeed));
        for (BooleanSupplier attempt : strong) {
            if (attempt.getAsBoolean()) return;
        }

        // Every strong event refused: a small scare always lands.
        List<BooleanSupplier> small = new ArrayList<>();
        small.add(() -> { RandomEvents.pocketNote(level, player); return true; });
        small.add(() -> { SanityEffects.staticBurst(player); SanityEffects.whisper(level, player); return true; });
        small.add(() -> { RandomEvents.chatMessage(level, player); return true; });
        // The fallback uses level.random, so unlike the strong order it cannot be reproduced from
        // the seed.
        Collections.shuffle(small, new Random(level.random.nextLong()));
        small.get(0).getAsBoolean();
    }
}
