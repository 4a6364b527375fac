/*
 * Client-side holder for the world state pushed by the server (the fog flag and false-night tick
 * window), plus values that the tick handlers derive from it. `apply` copies a payload and `reset`
 * clears everything.
 */
package com.gardarel.client;

import com.gardarel.network.WorldStatePayload;

public final class ClientWorldState {
    private ClientWorldState() {}

    public static boolean fogTarget = false;

    public static float fogStrength = 0f;

    public static long fnStartGame = 0L;
    public static long fnEndGame = 0L;
    public static long fnFakeStart = 0L;

    /**
     * A value of -1 means the day base is recomputed on the next clock update.
     */
    public static long fnBase = -1L;

    public static float fadeAlpha = 0f;

    public static void apply(WorldStatePayload p) {
        fogTarget = p.fog();
        // A changed window invalidates the captured day base so that the next sequence anchors to
        // the current day.
        if (p.fnEndGame() != fnEndGame || p.fnStartGame() != fnStartGame) fnBase = -1L;
        fnStartGame = p.fnStartGame();
        fnEndGame   = p.fnEndGame();
        fnFakeStart = p.fnFakeStart();
    }

    public static void reset() {
        fogTarget = false;
        fogStrength = 0f;
        fnStartGame = fnEndGame = fnFakeStart = 0L;
        fnBase = -1L;
        fadeAlpha = 0f;
    }
}
