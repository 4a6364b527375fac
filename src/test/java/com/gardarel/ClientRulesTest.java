/*
 * Drives the client-side state directly instead of through the server. It sets a world-state
 * payload, moves the client level's game time and applies the false-night clock, then checks the
 * day time shown and the fade alpha. Other tests check the HUD colour at boundary sanity values,
 * hiding with hideGui, and that the fog changes nothing while the camera is in water.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardarel.client.ClientWorldState;
import com.gardarel.client.FalseNightClock;
import com.gardarel.network.WorldStatePayload;
import com.gardarel.registry.ModAttachments;

import net.minecraft.client.multiplayer.ClientLevel;

import org.junit.jupiter.api.Test;

/** The false-night clock's phases, the HUD's thresholds and the fog's limits, on the player's own game. */
class ClientRulesTest extends GameTest {

    /**
     * Sets the game time and applies the clock once, so each check sees the clock exactly at that
     * time.
     */
    private void at(ClientLevel level, long game) {
        level.setGameTime(game);
        FalseNightClock.apply(level);
    }

    @Test
    void falseNightClockPhases() {
        ClientLevel level = game.client().level;
        ClientWorldState.apply(new WorldStatePayload(false, 1000, 6460, 17500));
        level.setDayTime(30500);
        at(level, 998);
        // At game time 998 the clock has no base yet and leaves the day time untouched.
        assertEquals(-1L, ClientWorldState.fnBase);
        assertEquals(30500, level.getDayTime());
        at(level, 2000);
        // At 2000 the day time becomes 42500 with no fade. It is 47000 with a half fade at 6430,
        // 36910 and fully black at 6470, and half faded again at 6500.
        assertEquals(24000 + 18500, level.getDayTime());
        assertEquals(0f, ClientWorldState.fadeAlpha);
        at(level, 6430);
        assertEquals(24000 + 23000, level.getDayTime());
        assertEquals(0.5f, ClientWorldState.fadeAlpha, 1e-6);
        at(level, 6470);
        assertEquals(24000 + 12910, level.getDayTime());
        assertEquals(1f, ClientWorldState.fadeAlpha);
        at(level, 6500);
        assertEquals(0.5f, ClientWorldState.fadeAlpha, 1e-6);
        ClientWorldState.apply(new WorldStatePayload(false, 1000, 6460, 17500));
        // Applying the same payload again keeps the base at 24000, while a payload with a
        // different third value resets it to -1, and by 7060 the fade is gone.
        assertEquals(24000L, ClientWorldState.fnBase);
        ClientWorldState.apply(new WorldStatePayload(false, 1000, 7000, 17500));
        assertEquals(-1L, ClientWorldState.fnBase);
        at(level, 7060);
        assertEquals(0f, ClientWorldState.fadeAlpha);
    }

    @Test
    void hudThresholdsAndHiding() {
        String[] colours = {"#FFB8B8B8", "#FF8A6A3A", "#FF8A6A3A", "#FF7A1F1F"};
        // The boundary values: 61 is grey, 60 and 31 are brown, and 30 is red.
        double[] values = {61, 60, 31, 30};
        for (int i = 0; i < 4; i++) {
            game.client().player.setData(ModAttachments.SANITY, values[i]);
            assertTrue(play("frames").contains("colour " + colours[i]), values[i] + " is " + colours[i]);
        }
        game.client().player.setData(ModAttachments.SANITY, -5.0);
        // Negative sanity draws a bar of zero width, starting and ending at x 10.
        assertTrue(play("frames").contains("fill 10,216 to 10,221"));
        game.client().options.hideGui = true;
        // With the GUI hidden, low health starts the blood fade but nothing is drawn. The final
        // check shows the fade kept running while hidden.
        play("/gardarel sanity 100", "health 4", "wait 1");
        String hidden = play("frames 10 50");
        game.client().options.hideGui = false;
        assertFalse(hidden.contains("text \"Sanity\"") || hidden.contains("damage_blood"), hidden);
        assertTrue(play("frames").contains("damage_blood.png"), "the fade went on while hidden, from low health");
    }

    @Test
    void fogLeavesFluidViewsAlone() {
        // The water is placed at the player's head height at the spawn, and the default terrain
        // fog is expected, not the closed-in fog.
        play("/gardarel fog on", "wait 340", "place water 0 65 0");
        assertTrue(play("frames").contains("fog 172.8 to 192.0 blocks (cylinder)"));
    }
}
