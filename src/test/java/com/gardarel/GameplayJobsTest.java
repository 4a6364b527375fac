/*
 * Lets the game's own ticks and events drive the mod's handlers, then checks the effects: sanity
 * drain and deeds, ambient sounds, the director's planned moments and cooldown, structures, homes,
 * chat replies, thoughts, advancements, fog days, false nights and shadow behaviour. Most tests
 * set the stage, time or position, then wait through play or waitFor until an outcome shows in the
 * output or in StalkerData. Several loops stop after a tick budget, so a failure shows up in the
 * assertion after the loop.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardarel.client.ClientWorldState;
import com.gardarel.director.DayPlan;
import com.gardarel.director.Thoughts;
import com.gardarel.director.WorldEvents;
import com.gardarel.entity.ShadowEntity;
import com.gardarel.registry.ModAttachments;
import com.gardarel.world.StalkerData;

import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

/** J21-J36: the mod's event handlers, run by the game's ticks and events. */
class GameplayJobsTest extends GameTest {

    @Test
    void sanityDrainsInTheDarkOnceASecondAndSlowsAtTwenty() {
        play("tp -40 30 30", "wait 20");
        // Stage 1 darkness underground (x0.6), the first second of the ramp, and 34 blocks of rock.
        assertEquals(100 - 0.5 * 1.3 * 0.6 * (1 + 1 / 80.0) - (0.25 + 0.34), sanity(), 1e-9);
        // At a sanity of 15 a hidden slowness is applied within the second.
        assertTrue(play("/gardarel sanity 15", "wait 20").contains("effect: slowness 60 ticks (hidden)"));
    }

    @Test
    void atmosphereBeatsHeartsAndDragsGravel() {
        assertTrue(play("/gardarel stage 2", "/gardarel sanity 25", "wait 20").contains("client plays lost_memory:sfx.heartbeat "));
        // Waits up to 40000 ticks for the gravel sound, and expects an ambience sound along the
        // way.
        String out = waitFor("lost_memory:sfx.gravel", 40000);
        assertTrue(out.contains("client plays lost_memory:sfx.gravel"));
        assertTrue(out.contains("client plays lost_memory:ambience."));
    }

    @Test
    void directorDeliversTheGuaranteedMoments() {
        play("/gardarel stage 1");
        // At 11000 the grace is over, as Dread's table shows.
        level().setDayTime(11000);
        DayPlan.Plan plan = DayPlan.get(level(), player());
        assertEquals(0, plan.fired);
        while (level().getDayTime() <= plan.forceAt[0]) play("wait 100");
        assertTrue(plan.fired >= 1);
    }

    @Test
    void directorSightingStartsItsCooldown() {
        // Looking straight up, the player never stares a Shadow away, so only a sent one sets the time.
        play("look 0 -90", "/gardarel stage 2");
        // Waits up to 20000 ticks for a sighting; the count stays 0 because none was stared away.
        for (int t = 0; t < 20000 && data().lastSightingTick() < 0; t += 20) play("wait 20");
        assertTrue(data().lastSightingTick() >= 0);
        assertEquals(0, data().sightings());
    }

    @Test
    void caveEventsSoundInTheRock() {
        play("tp -40 30 30", "/gardarel stage 1");
        // Cave sounds are vanilla stone, gravel or deepslate block sounds.
        assertTrue(Pattern.compile("client plays minecraft:block\\.(stone|gravel|deepslate)\\.")
                .matcher(waitFor("client plays minecraft:block.", 12000)).find());
    }

    @Test
    void lowSanityRefusesTheBedAtNight() {
        level().setDayTime(14000);
        // Night time and a sanity of 20 make the bed refuse.
        String out = play("/gardarel sanity 20", "tp 10 64 1", "use 11 64 2");
        assertTrue(out.contains("action bar: [dark_gray, italic] You can't close your eyes."), out);
        assertFalse(player().isSleeping());
    }

    @Test
    void randomEventsSendFakeChat() {
        play("/gardarel stage 1");
        assertTrue(waitFor("[Strange Messages]", 12000).contains("advancement: [Strange Messages]"));
    }

    @Test
    void structuresAppearAndAreRememberedNearVisitedChunks() {
        // Visits a 9 by 7 grid of chunk positions so structures have visited chunks near which to
        // appear.
        for (int x = -64; x <= 64; x += 16)
            for (int z = 0; z <= 96; z += 16) play("tp " + x + " 64 " + z, "wait 20");
        play("tp 0 64 0", "/gardarel stage 2");
        level().setDayTime(14000);
        // At night and stage 2, waits up to 40000 ticks for a structure.
        for (int t = 0; t < 40000 && data().structures().isEmpty(); t += 100) play("wait 100");
        StalkerData.Structure st = data().structures().get(0);
        level().setDayTime(0);
        // Back to day with the override cleared and 2400 ticks waited, then standing at the
        // structure should bring a thought within 140 ticks.
        play("/gardarel stage -1", "wait 2400", "tp " + st.pos().getX() + " 64 " + st.pos().getZ());
        assertTrue(Pattern.compile("chat: \\[gray, italic\\] (I don't remember that|That wasn't|Who built that|I walked right past)")
                .matcher(play("wait 140")).find());
    }

    @Test
    void homesComeFromBedsAndBlocksAndAreHauntedWhileAway() {
        level().setDayTime(13000);
        // Sleeping in the bed at 13000 marks it as a home.
        assertTrue(play("tp 10 64 1", "use 11 64 2", "wait 20").contains("advancement: [Home Sweet Home]"));
        assertEquals(new BlockPos(11, 64, 2), data().homes().get(0).pos);
        // Four home blocks in a row mark a home at the last one, 43 64 40.
        play("place crafting_table 40 64 40", "place furnace 41 64 40", "place chest 42 64 40", "place barrel 43 64 40");
        assertEquals(new BlockPos(43, 64, 40), data().homes().get(1).pos);
        StalkerData.Home home = data().homes().get(0);
        // Set far in the past so the home is due a haunt.
        home.lastEventTick = -100000;
        // Standing 38 blocks from the first home at stage 3 should get it haunted within 4000
        // ticks.
        play("/gardarel stage 3", "tp 11 64 40");
        for (int t = 0; t < 4000 && home.lastEventTick < 0; t += 20) play("wait 20");
        assertTrue(home.lastEventTick > 0);
    }

    @Test
    void deedsRestoreAndKillsCostSanity() {
        play("/gardarel sanity 50", "spawn creeper", "kill", "spawn villager", "kill");
        // Killing a creeper and then a villager, starting from 50, costs 1.4 in all.
        assertEquals(48.6, sanity(), 1e-9);
        play("spawn villager", "trade", "spawn wolf", "hold beef", "feed", "place wheat 2 64 2", "eat bread", "eat rotten_flesh");
        // The gains add up to 9.5 over the five deeds played.
        assertEquals(48.6 + 2.0 + 1.0 + 0.5 + 6.0, sanity(), 1e-9);
    }

    @Test
    void chatIsAnsweredOutsideTheGrace() {
        // The keyword "creeper" earns an advancement even during grace, but no reply comes in
        // grace.
        assertTrue(play("chat hello creeper").contains("advancement: [Aw Man]"));
        assertFalse(play("chat whos there", "wait 120").contains("<???>"));
        // Stage 1 ends the grace; after 400 ticks the unknown sender answers.
        play("/gardarel stage 1", "wait 400");
        assertTrue(Pattern.compile("chat: \\[gray\\] <\\?\\?\\?> (You know me|I know you|Look behind you)\\.")
                .matcher(play("chat whos there", "wait 120")).find());
        play("wait 400");
        // Asking for herobrine plays a fake join and leave within 1000 ticks.
        String story = play("chat where is herobrine", "wait 1000");
        assertTrue(story.contains("chat: [yellow] Herobrine joined the game"), story);
        assertTrue(story.contains("chat: [yellow] Herobrine left the game"));
    }

    @Test
    void thoughtsArriveLaterAndVisitedChunksSurviveALogout() {
        assertTrue(Thoughts.thinkLater(level(), player(), Thoughts.AFTER_CHASE, 40, 1.0));
        // A second thought is refused while one is still waiting.
        assertFalse(Thoughts.thinkLater(level(), player(), Thoughts.AFTER_CHASE, 40, 1.0));
        assertFalse(play("wait 20").contains("[gray, italic]"));
        // The thought arrives after 40 ticks, not 20.
        assertTrue(play("wait 20").contains("chat: [gray, italic] "));
        play("tp 40 64 40", "wait 20", "restart");
        // Visited chunks persist in the player's data under lm_visited as packed chunk longs.
        long[] visited = player().getPersistentData().getLongArray("lm_visited");
        assertTrue(java.util.Arrays.stream(visited).anyMatch(c -> c == new ChunkPos(new BlockPos(40, 64, 40)).toLong()));
    }

    @Test
    void advancementsAreAwardedOnce() {
        assertTrue(player().getAdvancements().getOrStartProgress(
                game.server().getAdvancements().get(net.minecraft.resources.ResourceLocation.parse("lost_memory:new_chapter"))).isDone());
        // Granted on first join, so a restart does not award it again.
        assertFalse(play("restart").contains("[A New Chapter]"));
        assertTrue(play("craft wooden_sword").contains("[Armed]"));
        // Armed is awarded only for the first sword.
        assertFalse(play("craft iron_sword").contains("[Armed]"));
    }

    @Test
    void fogDaysBringFogAndOneNotice() {
        int day = 1;
        while (!WorldEvents.isFogDay(level(), day)) day++;
        // 100 ticks into the fog day.
        level().setDayTime(day * 24000L + 100);
        String out = play("wait 40");
        assertTrue(out.contains("subtitle: [gray] Today's a foggy day."));
        assertTrue(ClientWorldState.fogTarget);
        // The notice is shown only once.
        assertFalse(play("wait 40").contains("foggy day"));
        // 12490 is inside the fog window, which runs to 12499; 40 ticks later it has passed 12500
        // and the fog target is off.
        level().setDayTime(day * 24000L + 12490);
        play("wait 40");
        assertFalse(ClientWorldState.fogTarget);
    }

    @Test
    void falseNightCanFollowAFinishedSleep() {
        play("tp 10 64 1");
        // Sleeps night after night from day 3, up to day 39, until a false night is pending.
        for (long day = 3; day < 40 && !data().falseNightPending(); day++) {
            level().setDayTime(day * 24000 + 14000);
            play("use 11 64 2", "wait 110");
        }
        assertTrue(data().falseNightPending());
        long end = data().falseNightEndGame();
        // Waits until one tick past the end; the clock is set to 12900 and the new time is sent to
        // clients.
        String out = play("wait " + (end - level().getGameTime() + 1));
        assertEquals(12900, level().getDayTime() % 24000, 1);
        assertTrue(out.contains("time: day time "), "clients are sent the new time");
        assertFalse(data().falseNightPending());
    }

    @Test
    void shadowPacesUnwatchedFreezesWatchedAndVanishes() {
        play("tp 0 64 60", "/gardarel sighting");
        ShadowEntity s = shadows().get(0);
        double before = s.distanceTo(player());
        play("wait 40");
        assertTrue(s.distanceTo(player()) < before - 2);
        // Yaw from the player to the shadow: atan2 on the x-z offset, minus 90 for the game's yaw
        // convention.
        double yaw = Math.toDegrees(Math.atan2(s.getZ() - player().getZ(), s.getX() - player().getX())) - 90;
        play("look " + yaw, "wait 5");
        double x = s.getX(), z = s.getZ();
        play("wait 20");
        // While watched, the shadow does not move.
        assertEquals(x, s.getX(), 1e-9);
        assertEquals(z, s.getZ(), 1e-9);
        // After more watching it vanishes with a warning sound and counts as a sighting.
        assertTrue(play("wait 30").contains("client plays lost_memory:sfx.warning"));
        assertTrue(s.isRemoved());
        assertEquals(1, data().sightings());
    }

    @Test
    void worldAndPlayerDataSurviveARestartAndSanityADeath() {
        // Dying keeps sanity at 42; a restart keeps the stage, the home and the sanity, and the
        // sanity reaches the client again.
        play("/gardarel stage 2", "/gardarel home", "/gardarel sanity 42", "mode survival", "die");
        assertEquals(42.0, sanity());
        play("restart");
        assertEquals(2, data().effectiveStage(0));
        assertEquals(1, data().homes().size());
        assertEquals(42.0, sanity());
        assertEquals(42.0, game.client().player.getData(ModAttachments.SANITY));
    }
}
