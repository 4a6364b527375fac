/*
 * Overrides the client level's day time during the false-night window stored in ClientWorldState,
 * and also sets the shared fade alpha. It is run every client tick and every render frame. Inside
 * the window it picks a time of day and an alpha from the current game tick in one of three
 * phases. It adds the day offset captured on entry so the override stays within the current day.
 * Outside the window it clears that offset and the alpha.
 */
package com.gardarel.client;

import static com.gardarel.director.WorldEvents.FADE_HOLD_TICKS;
import static com.gardarel.director.WorldEvents.FADE_IN_TICKS;
import static com.gardarel.director.WorldEvents.FADE_OUT_TICKS;
import static com.gardarel.director.WorldEvents.FAKE_CUT_TIME_OF_DAY;
import static com.gardarel.director.WorldEvents.FAKE_SET_START_TIME_OF_DAY;
import static com.gardarel.director.WorldEvents.HANDOFF_TICKS;
import static com.gardarel.director.WorldEvents.REAL_NIGHT_TIME_OF_DAY;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class FalseNightClock {
    private FalseNightClock() {}

    public static void frame() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) apply(level);
    }

    /**
     * Clamped smoothstep: p 0.25 maps to about 0.156, 0.5 to 0.5, and 1 to 1.
     */
    private static float smooth(double p) {
        p = Math.max(0, Math.min(1, p));
        return (float) (p * p * (3 - 2 * p));
    }

    public static void apply(ClientLevel level) {
        long end = ClientWorldState.fnEndGame;
        long start = ClientWorldState.fnStartGame;
        long game = level.getGameTime();

        // Active from one tick before start until HANDOFF_TICKS after end.
        boolean active = end > 0 && game >= start - 1 && game < end + HANDOFF_TICKS;
        if (!active) {
            ClientWorldState.fnBase = -1L;
            ClientWorldState.fadeAlpha = 0f;
            return;
        }

        if (ClientWorldState.fnBase < 0) {
            // Rounds down to the start of the current day; for example, day time 30500 gives a
            // base of 24000.
            ClientWorldState.fnBase = Math.floorDiv(level.getDayTime(), 24000L) * 24000L;
        }

        long tod;
        float a;
        long endFadeOutStart = end - FADE_OUT_TICKS;
        // Before the fade-out, the fake clock advances one tick per game tick from `fnFakeStart`.
        if (game < endFadeOutStart) {
            tod = ClientWorldState.fnFakeStart + (game - start);
            a = 0f;
        } else if (game < end) {
            double p = (game - endFadeOutStart) / (double) FADE_OUT_TICKS;
            tod = Math.round(FAKE_SET_START_TIME_OF_DAY + (FAKE_CUT_TIME_OF_DAY - FAKE_SET_START_TIME_OF_DAY) * p);
            a = smooth(p);
        } else {
            long after = game - end;
            tod = REAL_NIGHT_TIME_OF_DAY + after;
            a = after < FADE_HOLD_TICKS ? 1f : 1f - smooth((after - FADE_HOLD_TICKS) / (double) FADE_IN_TICKS);
        }

        level.setDayTime(ClientWorldState.fnBase + tod);
        ClientWorldState.fadeAlpha = a;
    }
}
