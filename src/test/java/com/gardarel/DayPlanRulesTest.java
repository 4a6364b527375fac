/*
 * Checks the per-cycle plan, the dread read from the clock and the fog calendar against fixed
 * tables, and against many worlds made with other seeds. DayPlan.get is read at chosen day times,
 * and plan(t) reads a day far ahead first so that the plan for t is made afresh. Dread's stage,
 * event sanity, cooldown and grace are checked at set times, with WorldEvents.forcedFog switched
 * on and then back to null before the grace rows.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.*;

import com.gardarel.director.DayPlan;
import com.gardarel.director.Dread;
import com.gardarel.director.WorldEvents;
import com.gardarel.world.StalkerData;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** The cycle's plan, the clock's dread and the fog days. */
class DayPlanRulesTest extends GameTest {
    /**
     * A fixed seed, so the other worlds differ from each other but stay the same from run to run.
     */
    private final Random seeds = new Random(1);

    /** An unplayed world with another seed. */
    private ServerLevel otherWorld() throws Exception {
        // A separate server in a temporary directory with the next seed; only its overworld is
        // used.
        return new MinecraftServer(Files.createTempDirectory("seed"), seeds.nextLong()).overworld();
    }

    /** A plan made afresh at day time t. */
    private DayPlan.Plan plan(long t) {
        // Reading the plan 100 days ahead first (2,400,000 / 24000) means the second read, at t,
        // is made afresh and not one kept from an earlier read.
        level().setDayTime(t + 2_400_000L);
        DayPlan.get(level(), player());
        level().setDayTime(t);
        return DayPlan.get(level(), player());
    }

    /** Whether a note, a static cue or a chat line reached the player. */
    private boolean scared() {
        String out = play("status");
        // Any chat line, static sound or paper note counts as a scare.
        return out.contains("chat: ") || out.contains("sfx.static") || player().getInventory().stream().anyMatch(s -> s.is(Items.PAPER));
    }

    @Test
    void plansComeFromTheSeedAndTheCycle() throws Exception {
        play("join Other 3 64 3");
        ServerPlayer other = game.server().getPlayerList().getPlayerByName("Other");
        int quiet = 0;
        for (int c = 0; c < 40; c++) {
            level().setDayTime(c * 24000L);
            // Both players must get the same plan, so it depends on the world and the cycle, not
            // on the player.
            DayPlan.Plan a = DayPlan.get(level(), player()), b = DayPlan.get(level(), other);
            assertArrayEquals(a.forceAt, b.forceAt);
            assertEquals(a.intensity, b.intensity);
            long[] sorted = a.forceAt.clone();
            Arrays.sort(sorted);
            // forceAt must already be in ascending order.
            assertArrayEquals(sorted, a.forceAt);
            if (a.quiet) {
                quiet++;
                assertEquals(0.0, a.intensity);
                assertEquals(0, a.forceAt.length);
            } else assertTrue(a.intensity >= 0.8 && a.intensity <= 2.4, c + ": " + a.intensity);
        }
        assertTrue(quiet > 0);
        // {cycle, count}: 2 forced moments in cycle 1, rising to 7 by cycle 13 and still 7 at
        // cycle 17.
        int[][] slots = {{1, 2}, {4, 3}, {5, 4}, {9, 6}, {13, 7}, {17, 7}};
        for (int[] s : slots) assertEquals(s[1], plan(s[0] * 24000L).forceAt.length, "cycle " + s[0]);
        // By cycle 17 the intensity has reached its top value of 2.4.
        assertEquals(2.4, plan(17 * 24000L).intensity);
        // Other seeds: cycles 0 and 1 are never quiet; the moments move with the seed.
        Set<Long> firsts = new HashSet<>();
        double low = 9;
        for (int i = 0; i < 40; i++) {
            ServerLevel w = otherWorld();
            for (int c = 0; c < 2; c++) {
                w.setDayTime(c * 24000L);
                DayPlan.Plan p = DayPlan.get(w, player());
                assertFalse(p.quiet);
                low = Math.min(low, p.intensity);
                // Records the first moment of each plan; more than 60 distinct values across the
                // 80 plans shows the times move with the seed.
                firsts.add(p.forceAt[0]);
            }
        }
        // At least one early plan sits at the 0.8 floor.
        assertEquals(0.8, low);
        assertTrue(firsts.size() > 60);
    }

    @Test
    void missedMomentsAreDroppedAndAFallbackScareLands() {
        // Stage 1, standing in a two-block air pocket dug at 0 20 0.
        play("/gardarel stage 1", "fill air 0 20 0 0 21 0", "tp 0 20 0", "status");
        long[] at = plan(5 * 24000L - 13000L).forceAt;
        // Read 6000 ticks after the first moment, that moment still counts as unfired; one tick
        // later it is dropped as missed, which makes fired 1.
        assertEquals(0, plan(at[0] + 6000).fired);
        assertEquals(1, plan(at[0] + 6001).fired);
        DayPlan.Plan p = plan(at[0]);
        level().setDayTime(at[0] + 6001);
        // Ticking 6001 past the first moment drops it without any scare reaching the player.
        DayPlan.tickForced(level(), player(), 1, level().getGameTime());
        assertEquals(1, p.fired);
        assertFalse(scared());
        level().setDayTime(at[1] + 6000);
        // Exactly 6000 past the second moment is still in time, so it fires and a scare lands.
        DayPlan.tickForced(level(), player(), 1, level().getGameTime());
        assertEquals(2, p.fired);
        assertTrue(scared());
    }

    @Test
    void dreadReadsTheClock() {
        StalkerData d = data();
        // {day, stage}: stage 1 from day 1, stage 2 from day 6, stage 3 from day 12.
        long[][] days = {{1, 0}, {2, 1}, {5, 1}, {6, 2}, {11, 2}, {12, 3}, {500, 3}};
        for (long[] s : days) assertEquals(s[1], d.effectiveStage(s[0]), "day " + s[0]);
        // {day time, stage, event sanity from 80, cool of 2400}
        long[][] clock = {{1000, 1, 46, 1920}, {10499, 1, 46, 1920}, {10500, 1, 46, 1680}, {12499, 1, 46, 1680},
                {12500, 2, 42, 1200}, {23499, 2, 42, 1200}, {23500, 1, 46, 1920}, {49000, 1, 46, 1920}, {61000, 2, 42, 1200},
                {145000, 2, 46, 1920}, {157000, 3, 42, 1200}, {289000, 3, 46, 1920}, {301000, 3, 42, 1200}};
        for (long[] c : clock) {
            level().setDayTime(c[0]);
            int stage = Dread.stage(level(), d);
            String at = "time " + c[0];
            assertEquals(c[1], stage, at);
            assertEquals(c[2], Dread.eventSanity(level(), 80, stage), at);
            assertEquals(c[3], Dread.cool(level(), 2400), at);
        }
        // A base of 30 at stage 3 stays 30, and stage 0 leaves 80 unchanged.
        assertEquals(30.0, Dread.eventSanity(level(), 30, 3));
        assertEquals(80.0, Dread.eventSanity(level(), 80, 0));
        // Forced fog lowers event sanity and halves the cooldown from 2400 to 1200, even at day
        // time 1000.
        WorldEvents.forcedFog = true;
        assertEquals(42.0, Dread.eventSanity(level(), 80, 1));
        level().setDayTime(1000);
        assertEquals(44.0, Dread.eventSanity(level(), 80, 1));
        assertEquals(1200, Dread.cool(level(), 2400));
        WorldEvents.forcedFog = null;
        // {time, in grace}: grace holds at 10999 and is over from 11000 onward.
        long[][] grace = {{10999, 1}, {11000, 0}, {29000, 0}};
        for (long[] g : grace) {
            level().setDayTime(g[0]);
            assertEquals(g[1] == 1, Dread.grace(level(), d), "time " + g[0]);
        }
        level().setDayTime(1000);
        // Override 0 ends grace at once and pins the stage to 0 at night; override 2 pins it to 2.
        d.setStageOverride(0);
        assertFalse(Dread.grace(level(), d));
        level().setDayTime(13000);
        assertEquals(0, Dread.stage(level(), d));
        d.setStageOverride(2);
        assertEquals(2, Dread.stage(level(), d));
    }

    @Test
    void fogComesOnceEarlyThenNeverTwoDaysRunning() throws Exception {
        for (int i = 0; i < 41; i++) {
            ServerLevel w = i == 0 ? level() : otherWorld();
            int n = 0;
            long early = 0;
            // Across days -3 to 5 exactly one fog day falls, somewhere between day 1 and day 4.
            for (long day = -3; day <= 5; day++) if (WorldEvents.isFogDay(w, day)) { n++; early = day; }
            assertTrue(n == 1 && early >= 1 && early <= 4, n + " early, last " + early);
        }
        int fogDays = 0;
        for (long day = 6; day < 400; day++) {
            if (!WorldEvents.isFogDay(level(), day)) continue;
            fogDays++;
            // No two fog days in a row.
            assertFalse(WorldEvents.isFogDay(level(), day + 1), "day " + day);
        }
        // Between 20 and 90 fog days must fall in the 394 days checked.
        assertTrue(fogDays > 20 && fogDays < 90, "fog days " + fogDays);
        long t = 24000L;
        while (!WorldEvents.isFogDay(level(), t / 24000)) t += 24000;
        // Fog is active from the fog day's first tick through 12499 ticks into it, and off at
        // 12500.
        long[][] times = {{t - 1, 0}, {t, 1}, {t + 12499, 1}, {t + 12500, 0}};
        for (long[] c : times) {
            level().setDayTime(c[0]);
            assertEquals(c[1] == 1, WorldEvents.fogActive(level()), "time " + c[0]);
        }
    }
}
