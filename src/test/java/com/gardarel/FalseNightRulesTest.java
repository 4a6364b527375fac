/*
 * Sleeps repeatedly in the test world's bed to check that a false night is not begun before cycle
 * 3, before a fog day, on a quiet cycle or on the day after the last one. It also checks that the
 * end of a false night only moves the clock forward.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.gardarel.director.DayPlan;
import com.gardarel.director.WorldEvents;

import org.junit.jupiter.api.Test;

/** When a finished sleep may not become a false night, and the clock's handoff at its end. */
class FalseNightRulesTest extends GameTest {

    /** Sleeps through the same night ten times; true if any sleep began a false night. */
    private boolean sleepsOn(long day) {
        for (int i = 0; i < 10; i++) {
            level().setDayTime(day * 24000 + 14000);
            // Uses the bed at 11 64 2, then waits 110 ticks for the sleep to finish.
            play("use 11 64 2", "wait 110");
            if (data().falseNightPending()) return true;
        }
        return false;
    }

    private long nightBefore(boolean fog, boolean quiet, long from) {
        long day = from;
        // Steps forward to the first night where the next day's fog and this cycle's quiet both
        // match what was asked for.
        while (WorldEvents.isFogDay(level(), day + 1) != fog
                || quiet(day) != quiet) day++;
        return day;
    }

    private boolean quiet(long day) {
        level().setDayTime(day * 24000 + 14000);
        return DayPlan.get(level(), player()).quiet;
    }

    @Test
    void guardsRefuseAFalseNight() {
        play("tp 10 64 1");
        assertFalse(sleepsOn(1), "before cycle 3");
        assertFalse(sleepsOn(nightBefore(true, false, 3)), "before a fog day");
        assertFalse(sleepsOn(nightBefore(false, true, 3)), "on a quiet cycle");
        long day = nightBefore(false, false, 3);
        // Marks a false night against day and clears the pending flag, then sleeps through that
        // same night.
        data().setFalseNight(0, 0, 0, day);
        data().setFalseNightPending(false);
        assertFalse(sleepsOn(day), "the day after the last one");
    }

    @Test
    void theEndNeverMovesTheClockBack() {
        WorldEvents.startFalseNight(level(), 17500);
        level().setDayTime(14000);
        // The false night started at 17500 with the clock at 14000; waiting 5461 ticks only adds
        // ticks and never winds the clock back.
        play("wait 5461");
        assertEquals(14000 + 5461, level().getDayTime());
    }
}
