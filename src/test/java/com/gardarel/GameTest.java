package com.gardarel;

import com.gardarel.director.WorldEvents;
import com.gardarel.entity.ShadowEntity;
import com.gardarel.registry.ModAttachments;
import com.gardarel.world.StalkerData;

import example.Example;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A fresh world and player for each test, played through the example as a user would. */
public abstract class GameTest {
    private static int games;
    protected Example game;

    @BeforeEach
    void startGame() throws IOException {
        game = new Example(Files.createTempDirectory("lost_memory_test"), "Tester" + (++games), 12345L);
    }

    @AfterEach
    void stopGame() {
        // The fog broadcast remembers the last state it sent across worlds; leave it at "no fog" for the next one.
        WorldEvents.forcedFog = false;
        game.play("wait 20");
        WorldEvents.forcedFog = null;
        game.server().stopServer();
    }

    /** Plays the lines and returns all they printed. */
    protected String play(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(game.play(line));
        return out.toString();
    }

    protected ServerPlayer player() { return game.player(); }

    protected ServerLevel level() { return game.level(); }

    protected StalkerData data() { return StalkerData.get(level()); }

    protected double sanity() { return player().getData(ModAttachments.SANITY); }

    protected List<ShadowEntity> shadows() {
        return level().getEntitiesOfClass(ShadowEntity.class, player().getBoundingBox().inflate(200));
    }

    /** Waits up to the given ticks, a second at a time, until the output shows the text; returns all output. */
    protected String waitFor(String text, int maxTicks) {
        StringBuilder out = new StringBuilder();
        for (int t = 0; t < maxTicks && !out.toString().contains(text); t += 20) out.append(game.play("wait 20"));
        return out.toString();
    }
}
