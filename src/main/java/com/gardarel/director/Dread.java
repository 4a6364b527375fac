package com.gardarel.director;

import com.gardarel.world.StalkerData;

import net.minecraft.server.level.ServerLevel;

/**
 * Shared helpers for the time-of-day escalation. One definition of
 * day/night/fog for the entire mod.
 */
public final class Dread {

    /** Day time before which the event machine stays silent, unless the stage is overridden. */
    public static final long GRACE_UNTIL = 11000L;

    private Dread() {}

    /** The visible time of day: 0 sunrise, 12000 sunset, 13000–23000 night. */
    private static long timeOfDay(ServerLevel level) {
        // This wraps absolute day time onto a single day; for example, 35000 becomes 11000.
        return level.getDayTime() % 24000L;
    }

    /**
     * Opening grace: the whole event machine stays silent until {@link #GRACE_UNTIL}.
     * A stage override re-arms everything immediately.
     */
    public static boolean grace(ServerLevel level, StalkerData data) {
        // This uses absolute day time, so grace covers only the first day up to 11000, which is
        // where DayPlan cycle 1 begins.
        return !data.hasStageOverride() && level.getDayTime() < GRACE_UNTIL;
    }

    /** The stretch around sunset. */
    public static boolean dusk(ServerLevel level) {
        long t = timeOfDay(level);
        // The range is 10500–12499. Together with real night it covers 10500–23499 with no
        // overlap.
        return t >= 10500L && t < 12500L;
    }

    /** Real night, plus any active false night. */
    public static boolean night(ServerLevel level) {
        long t = timeOfDay(level);
        return (t >= 12500L && t < 23500L) || WorldEvents.falseNightActive(level);
    }

    public static boolean fog(ServerLevel level) {
        return WorldEvents.fogActive(level);
    }

    /**
     * The effective stage is at least 1, and night raises it by one (capped at 3),
     * unless the stage is overridden.
     */
    public static int stage(ServerLevel level, StalkerData data) {
        // The day number here is dayTime / 24000, not DayPlan.cycle, so it changes at sunrise
        // rather than before sunset.
        int stage = data.effectiveStage(level.getDayTime() / 24000L);
        // An override returns the stored stage unchanged, with no floor of 1 and no night bump.
        if (data.hasStageOverride()) return stage;
        stage = Math.max(stage, 1);
        if (night(level)) stage = Math.min(3, stage + 1);
        return stage;
    }

    /**
     * From stage 1 on, caps {@code sanity} for events: 42 at night, 44 in fog,
     * 46 otherwise.
     */
    public static double eventSanity(ServerLevel level, double sanity, int stage) {
        if (stage < 1) return sanity;
        // Night takes precedence over fog. For example, sanity 80 at night becomes 42, and 30
        // stays 30.
        double cap = night(level) ? 42.0
            : fog(level) ? 44.0
            : dusk(level) ? 46.0
            : 46.0;
        return Math.min(sanity, cap);
    }

    /**
     * Loop periods for builds and ambient presences: halved at night or in fog,
     * 70% at dusk, 80% otherwise.
     */
    public static long cool(ServerLevel level, long ticks) {
        // The threshold is 2^59 − 1; any value up to it times 8 still fits in a long, so the
        // multiplications below cannot overflow. For example, 2400 becomes 1200 at night, 1680 at
        // dusk and 1920 otherwise.
        if (ticks > 576_460_752_303_423_487L) return ticks;   // huge periods are left untouched
        if (night(level) || fog(level)) return ticks / 2;
        if (dusk(level)) return ticks * 7L / 10L;
        return ticks * 8L / 10L;
    }
}
