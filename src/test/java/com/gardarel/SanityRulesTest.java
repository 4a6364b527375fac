package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.gardarel.director.SanityEvents;
import com.gardarel.registry.ModAttachments;

import example.Example;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The once-a-second sanity rule's terms and clamp, and the costs and rewards of deeds. */
class SanityRulesTest extends GameTest {
    /** Darkness underground at stage 1 in the first second of the ramp, plus 34 blocks of rock. */
    private static final double DARK = -0.5 * 1.3 * 0.6 * (1 + 1 / 80.0);
    private static final double ROCK = 0.25 + 0.34;

    /** The change over one second in the tunnel: a second in daylight first (ending any ramp), then the setup, from 50. */
    private double oneSecond(String... setup) {
        play("tp 0 64 0", "wait 20", "tp -40 30 30");
        play(setup);
        player().setData(ModAttachments.SANITY, 50.0);
        play("wait 20");
        return sanity() - 50.0;
    }

    @Test
    void surroundingsChangeTheDrain() {
        assertEquals(-0.5 * 1.3 * 0.6 * (1 + 2 / 80.0) - ROCK, oneSecond("wait 20"), 1e-9);
        assertEquals(DARK * 0.7 - ROCK * 0.2, oneSecond("armor 20"), 1e-9);
        assertEquals((DARK - ROCK) * 0.4 * 0.6, oneSecond("armor 0", "sprint on", "hold book"), 1e-9);
        assertEquals((DARK - ROCK) * 0.5, oneSecond("sprint off", "hold paper", "join Friend -38 30 30"), 1e-9);
        assertEquals((DARK - ROCK + 0.25) * 0.85, oneSecond("leave Friend", "spawn wolf tamed -38 30 30"), 1e-9);
        assertEquals(DARK - ROCK - 0.15 - 0.1, oneSecond("kill", "food 6", "mode survival", "health 9"), 1e-9);
        assertEquals(0.0, oneSecond("food 20", "health 20", "place lava -40 30 33"), 1e-9);
        assertEquals(-ROCK - 0.4, oneSecond("place air -40 30 33", "place soul_torch -40 30 31"), 1e-9);
    }

    @Test
    void sanityStaysBetweenZeroAndHundred() {
        play("wait 20");
        assertEquals(100.0, sanity());
        play("/gardarel sanity 0", "tp -40 30 30", "wait 20");
        assertEquals(0.0, sanity());
    }

    @Test
    void killsCostUntilZeroAndDeedsShareAMinuteBudget() throws IOException {
        play("/gardarel sanity 1", "spawn creeper", "kill", "spawn creeper", "kill", "spawn creeper", "kill");
        assertEquals(0.0, sanity(), 1e-9);
        play("/gardarel sanity 50");
        for (int i = 0; i < 5; i++) SanityEvents.reward(player(), 2.0);
        assertEquals(58.0, sanity(), 1e-9);
        SanityEvents.reward(player(), 0.5);
        assertEquals(58.0, sanity(), 1e-9);
        play("wait 1201");
        player().setData(ModAttachments.SANITY, 60.0);
        SanityEvents.reward(player(), 2.0);
        for (int i = 0; i < 20; i++) play("place wheat " + i + " 64 5");
        assertEquals(68.0, sanity(), 1e-9);
        // The same player in another world, whose clock is behind: the spent minute is not carried over.
        String name = player().getName().getString();
        game.server().stopServer();
        game = new Example(Files.createTempDirectory("other_world"), name, 12345L);
        play("/gardarel sanity 50");
        SanityEvents.reward(player(), 2.0);
        assertEquals(52.0, sanity(), 1e-9);
    }

    @Test
    void onlyComfortingFinishedMealsCount() {
        play("/gardarel sanity 50", "eat golden_carrot");
        assertEquals(64.4, sanity(), 1e-5);
        play("eat spider_eye", "eat chicken", "eat pufferfish", "eat poisonous_potato", "eat cooked_beef stop");
        assertEquals(64.4, sanity(), 1e-5);
    }
}
