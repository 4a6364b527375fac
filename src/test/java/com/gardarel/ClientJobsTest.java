/*
 * Runs commands and ticks, then draws client frames and checks the drawn lines. The checks cover
 * the sanity bar's colour and width, the blood overlay fading in, the fog distance, the
 * false-night fade to black, the title banner's delay, the figure's texture and scale, and that
 * cues and client state stay on this client and clear when it disconnects.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardarel.client.ClientWorldState;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** J37-J43: what the player's own game draws and plays. */
class ClientJobsTest extends GameTest {

    /** The alphas a texture was drawn with, frame by frame. */
    private static List<Float> alphas(String frames, String texture) {
        List<Float> out = new ArrayList<>();
        // A greedy ".*" stops at the last "alpha" on the same line, because "." does not cross
        // newlines.
        Matcher m = Pattern.compile(Pattern.quote(texture) + " at .* alpha ([0-9.]+)").matcher(frames);
        while (m.find()) out.add(Float.parseFloat(m.group(1)));
        return out;
    }

    @Test
    void sanityBarIsGreyBrownOrRed() {
        // Each sanity value is expected to give its own bar end and colour: 80 reaches x 60, 50
        // reaches x 41 and 25 reaches x 26.
        assertTrue(play("/gardarel sanity 80", "frames").contains("fill 10,216 to 60,221 colour #FFB8B8B8"));
        assertTrue(play("/gardarel sanity 50", "frames").contains("fill 10,216 to 41,221 colour #FF8A6A3A"));
        assertTrue(play("/gardarel sanity 25", "frames").contains("fill 10,216 to 26,221 colour #FF7A1F1F"));
    }

    @Test
    void bloodOverlayFadesInAtLowSanity() {
        assertTrue(alphas(play("frames 5"), "damage_blood.png").isEmpty());
        List<Float> a = alphas(play("/gardarel sanity 5", "frames 25 60"), "damage_blood.png");
        assertFalse(a.isEmpty());
        // Over 25 frames 60 ms apart, about 1.44 s, the last alpha must exceed the first by more
        // than 0.1.
        assertTrue(a.get(a.size() - 1) > a.get(0) + 0.1f, a.toString());
    }

    @Test
    void fogClosesInOnTheTerrain() {
        assertTrue(play("frames").contains("fog 172.8 to 192.0 blocks (cylinder)"));
        // Waiting 340 ticks lets the fog finish closing in before the frame is drawn.
        assertTrue(play("/gardarel fog on", "wait 340", "frames").contains("fog 6.0 to 42.0 blocks (sphere)"));
    }

    @Test
    void falseNightClockFadesToBlackAndBack() {
        play("/gardarel falsenight", "wait 20");
        // 20 ticks after the command the fade has not begun. At 5430 ticks it is midway, 40 ticks
        // later the whole 427x240 screen is black, and 80 ticks after that the fill is gone.
        assertEquals(0f, ClientWorldState.fadeAlpha);
        play("wait 5410");
        assertTrue(ClientWorldState.fadeAlpha > 0.3f && ClientWorldState.fadeAlpha < 0.7f);
        assertTrue(play("wait 40", "frames").contains("fill 0,0 to 427,240 colour #FF000000"));
        assertFalse(play("wait 80", "frames").contains("fill 0,0 to 427,240"));
    }

    @Test
    void titleBannerFadesInAfterASecond() {
        String out = play("title 30 80");
        assertTrue(out.contains("memories_edition.png at 85,68 size 256x16"));
        List<Float> a = alphas(out, "memories_edition.png");
        // 30 frames 80 ms apart span about 2.3 s; fewer than 30 alpha lines means the early frames
        // drew no banner.
        assertTrue(a.size() < 30, "hidden for the first second");
        assertTrue(a.get(a.size() - 1) > a.get(0), a.toString());
    }

    @Test
    void shadowIsDrawnWithItsTextureAndTaller() {
        String out = play("look 180", "/gardarel herobrine", "look 0", "frames");
        assertTrue(out.contains("texture lost_memory:textures/entity/herobrine.png, scale 1.00 x 1.12 x 1.00"), out);
        // The first figure is removed so the second check can only match the one the window-peek
        // command brings.
        shadows().get(0).discard();
        play("tp 9 64 0", "look 270", "/gardarel windowpeek", "look -90");
        assertTrue(play("frames").contains("texture lost_memory:textures/entity/shadow.png, scale 1.00 x 1.12 x 1.00"));
    }

    @Test
    void cuesPlayOnThisClientAloneAndStateClearsOnLogout() {
        play("join Other 3 64 3");
        assertTrue(play("/gardarel effect static").contains("client plays lost_memory:sfx.static"));
        // The joined player received no cue packet, so the sound reached only this client.
        assertFalse(game.server().getPlayerList().getPlayerByName("Other").received().stream().anyMatch(s -> s.contains("play_cue")));
        play("/gardarel fog on", "wait 20");
        assertTrue(ClientWorldState.fogTarget);
        game.client().disconnect();
        // Disconnecting resets the shared client state, so fog does not carry over to the next
        // world.
        assertFalse(ClientWorldState.fogTarget);
    }
}
