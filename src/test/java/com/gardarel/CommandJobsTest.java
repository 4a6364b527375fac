/*
 * Drives each /gardarel subcommand through GameTest.play, typed as a player would, and checks both
 * the printed reply and the state the command leaves in the world, the player or StalkerData.
 * Commands chained in one play call run in order, so a test can force a stage or teleport before
 * the command under test. Each test starts from the fresh world GameTest builds, so stage, sanity,
 * homes and shadows begin at their defaults. Spawned figures are found through shadows(), which
 * searches 200 blocks around the player, and get(0) relies on the command having spawned one.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardarel.client.ClientWorldState;
import com.gardarel.director.DayPlan;
import com.gardarel.director.WorldEvents;
import com.gardarel.entity.ShadowEntity;
import com.gardarel.registry.ModAttachments;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** J1-J20: the /gardarel commands, typed as the player types them. */
class CommandJobsTest extends GameTest {

    @Test
    void stageForcesAndClears() {
        assertTrue(play("/gardarel stage 2").contains("Stage forced to 2"));
        assertEquals(2, data().effectiveStage(0));
        // The stage argument is a bounded integer, so 4 is rejected by the argument parser's own
        // message and never reaches the command.
        assertTrue(play("/gardarel stage 4").contains("Integer must not be more than 3, found 4"));
        // -1 is the value that clears the override instead of forcing a stage.
        assertTrue(play("/gardarel stage -1").contains("Stage override cleared"));
        assertFalse(data().hasStageOverride());
    }

    @Test
    void sanitySetsTheSyncedValue() {
        // "result 1" is the command's return value as the harness prints it; 101 is out of range
        // and returns 0.
        assertTrue(play("/gardarel sanity 37").contains("result 1"));
        assertEquals(37.0, sanity());
        // The client's copy of the attachment is checked too, so the value must have been synced
        // and not only set on the server.
        assertEquals(37.0, game.client().player.getData(ModAttachments.SANITY));
        assertTrue(play("/gardarel sanity 101").contains("result 0"));
    }

    @Test
    void sightingPlacesAWatcherToOneSide() {
        // Stage 2 is forced first, and the reply echoes the stage the sighting was placed for.
        assertTrue(play("/gardarel stage 2", "/gardarel sighting").contains("Sighting placed (stage 2)"));
        ShadowEntity s = shadows().get(0);
        // Only the horizontal distance is measured: the watcher is expected about 36 blocks out,
        // give or take 1.5.
        assertEquals(36.0, Math.hypot(s.getX() - player().getX(), s.getZ() - player().getZ()), 1.5);
        s.discard();
        // From -30 30 30, the spot the cave tests also use, no valid place is found.
        assertTrue(play("tp -30 30 30", "/gardarel sighting").contains("No valid spot found"));
    }

    @Test
    void homeIsMarkedOnceWithin24Blocks() {
        assertTrue(play("/gardarel home").contains("Home marked here"));
        // 20 blocks from the first home is inside the 24-block radius, so nothing is added; the
        // next line's spot is 30 blocks along z, outside it, which makes 2 homes.
        assertTrue(play("tp 20 64 0", "/gardarel home").contains("already known within 24 blocks"));
        assertTrue(play("tp 0 64 30", "/gardarel home").contains("Home marked here"));
        assertEquals(2, data().homes().size());
    }

    @Test
    void hauntRunsAtTheNearestHome() {
        // With no home recorded, haunt has nowhere to run.
        assertTrue(play("/gardarel haunt").contains("No homes known"));
        play("/gardarel home");
        String out = play("/gardarel haunt knock");
        // 6 64 0 is the house door that the door haunts in HomeRulesTest also use.
        assertTrue(out.contains("Haunt: knocking at 6 64 0"), out);
        assertTrue(out.contains("client plays lost_memory:sfx.knock"));
        // An unknown kind is refused, and the reply lists the options.
        assertTrue(play("/gardarel haunt bogus").contains("Unknown kind. Options: sign, note, door_open"));
        // Without a kind, one is chosen and the command still returns 1.
        assertTrue(play("/gardarel haunt").contains("result 1"));
    }

    @Test
    void chaserRunsAtThePlayerAndVanishesOnContact() {
        // The chase needs stage 2, and starting 60 blocks south gives the chaser room to run.
        play("/gardarel stage 2", "tp 0 64 60");
        assertTrue(play("/gardarel chase").contains("A shadow is running at you"));
        assertEquals("chase", shadows().get(0).origin());
        // Polls in 20-tick steps for up to 600 ticks until the jumpscare sound appears in the
        // output.
        String out = waitFor("sfx.jumpscare", 600);
        assertTrue(out.contains("client plays lost_memory:sfx.jumpscare"), out);
        assertTrue(out.contains("effect: blindness 20 ticks"));
        assertTrue(out.contains("advancement: [Run]"));
        // Contact removes the chaser, so none are left within 200 blocks.
        assertTrue(shadows().isEmpty());
    }

    @Test
    void caveEventsHappenOnlyWhereTheyFit() {
        String out = play("tp -30 30 30", "/gardarel cave torch");
        // The torch is put out at -28 30 28, two blocks from the player on both x and z.
        assertTrue(out.contains("Cave: torch put out at -28 30 28"), out);
        assertTrue(level().getBlockState(new BlockPos(-28, 30, 28)).isAir());
        // On the surface there is not enough rock for dig, so it refuses and states what it needs.
        assertTrue(play("tp 0 64 0", "/gardarel cave dig").contains("Could not happen here (dig needs 16+ blocks"));
    }

    @Test
    void stareFreezesMobsAndCancelsTheirDamage() {
        play("spawn creeper");
        // spawn creeper puts one near the player, and it is found again in a 10-block box.
        Creeper creeper = level().getEntitiesOfClass(Creeper.class, player().getBoundingBox().inflate(10)).get(0);
        // Stare turns off the AI of nearby mobs for 35 seconds.
        assertTrue(play("/gardarel stare").contains("1 mobs are staring for 35 seconds"));
        assertTrue(creeper.isNoAi());
        // In survival mode the simulated attack reports no damage while the stare lasts.
        assertTrue(play("mode survival", "attacked").contains("attacks: no damage"));
        // 700 ticks is the 35 seconds at 20 ticks a second, so afterwards the mob's AI is back and
        // darkness has been applied.
        String out = play("mode creative", "wait 700");
        assertFalse(creeper.isNoAi());
        assertTrue(out.contains("effect: darkness 160 ticks"));
    }

    @Test
    void structureIsBuiltOnNaturalGroundAhead() {
        // The build position is read from the reply so the blocks can be checked there.
        Matcher m = Pattern.compile("Built grave at (-?\\d+) (-?\\d+) (-?\\d+)").matcher(play("/gardarel structure grave"));
        assertTrue(m.find());
        BlockPos at = new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
        // The test player faces south, toward positive z, so more than 10 on z means ahead.
        assertTrue(at.getZ() > 10, "ahead of a player facing south");
        boolean built = false;
        // Scans a 7x5x7 box around the reported point for any mossy cobblestone, since the reply
        // gives one anchor point and not the layout.
        for (BlockPos p : BlockPos.betweenClosed(at.offset(-3, 0, -3), at.offset(3, 4, 3)))
            built |= level().getBlockState(p).is(Blocks.MOSSY_COBBLESTONE);
        assertTrue(built);
        assertEquals("grave", data().structures().get(0).id());
        // An unknown id fails with the placement rule and lists the valid ids.
        assertTrue(play("/gardarel structure nothing").contains("Could not place it here (needs flat, open, natural ground 14-24 blocks ahead). Options: campsite1,"));
    }

    @Test
    void herobrineStandsBehindThePlayer() {
        assertTrue(play("/gardarel herobrine").contains("He is standing behind you somewhere"));
        ShadowEntity hero = shadows().get(0);
        assertTrue(hero.isHerobrine());
        Vec3 to = hero.position().subtract(player().position());
        double d = Math.hypot(to.x, to.z);
        // The horizontal distance must fall between 37 and 55 blocks.
        assertTrue(d >= 37 && d <= 55, "distance " + d);
        // A negative dot product between the look vector and the offset means the figure stands
        // behind where the player is facing.
        assertTrue(player().getLookAngle().dot(to) < 0);
    }

    @Test
    void fogIsForcedAndEasedIn() {
        play("/gardarel fog on");
        // Forcing fog makes it active on the server at once.
        assertTrue(WorldEvents.fogActive(level()));
        play("wait 340");
        // The client eases toward full strength and reaches 1, within 0.01, after 340 ticks.
        assertEquals(1f, ClientWorldState.fogStrength, 0.01f);
        play("/gardarel fog off", "wait 40");
        // 40 ticks after switching off, the fog has eased only part of the way down and is still
        // between 0.8 and 1.
        assertTrue(ClientWorldState.fogStrength < 1f && ClientWorldState.fogStrength > 0.8f);
        assertTrue(play("/gardarel fog auto").contains("Fog back to normal"));
        // auto puts forcedFog back to null, which means no override.
        assertEquals(null, WorldEvents.forcedFog);
    }

    @Test
    void falseNightHoldsTheSkyThenRealNightBegins() {
        long start = level().getGameTime();
        String out = play("/gardarel falsenight");
        assertTrue(out.contains("advancement: [False Night]"));
        // The false night ends 5460 game ticks after it starts.
        assertEquals(start + 5460, data().falseNightEndGame());
        play("wait 20");
        // After 20 ticks the client's sky is held at day time 17520, within 2.
        assertEquals(17520, game.client().level.getDayTime() % 24000, 2);
        play("wait 5440");
        // At the end of the hold the server clock is at 12900, the start of the real night, within
        // 2.
        assertEquals(12900, level().getDayTime() % 24000, 2);
        play("wait 10");
        // Ten ticks after the end, the client's fade is at full alpha.
        assertEquals(1f, ClientWorldState.fadeAlpha);
    }

    @Test
    void planReportsTonightsCycle() {
        // The first cycle is reported as grace.
        assertTrue(play("/gardarel plan").contains("Cycle 0 (grace, quiet until dusk)"));
        level().setDayTime(35000);
        // The plan is read before the command, so the expected line is built from the same plan:
        // QUIET, or the number of forced moments.
        DayPlan.Plan plan = DayPlan.get(level(), player());
        String out = play("/gardarel plan");
        assertTrue(out.contains("Cycle 2"));
        assertTrue(out.contains(plan.quiet ? "QUIET" : "guaranteed events " + plan.forceAt.length), out);
    }

    @Test
    void forcedEventIndoorsPeeksOrPockets() {
        // At 9 64 0, inside the test world's house, a forced event is either a paper note in the
        // inventory or a shadow, and either outcome passes.
        assertTrue(play("tp 9 64 0", "/gardarel forceevent").contains("Forced an event for this situation"));
        boolean paper = player().getInventory().stream().anyMatch(s -> s.is(Items.PAPER));
        assertTrue(paper || !shadows().isEmpty());
    }

    @Test
    void treePeekStandsBehindATrunk() {
        assertTrue(play("/gardarel treepeek").contains("A shadow is behind a tree"));
        ShadowEntity s = shadows().get(0);
        assertEquals("tree_peek", s.origin());
        boolean byTrunk = false;
        // These are the trunk columns of the test world's trees; the shadow must stand within 1.5
        // blocks of one trunk's centre.
        for (int[] t : new int[][] {{-16, 10}, {-13, -15}, {20, 17}, {22, -16}, {-24, -4}})
            byTrunk |= Math.hypot(s.getX() - t[0] - 0.5, s.getZ() - t[1] - 0.5) < 1.5;
        assertTrue(byTrunk);
    }

    @Test
    void windowPeekStandsOutsideTheGlass() {
        assertTrue(play("tp 9 64 0", "/gardarel windowpeek").contains("A shadow is outside a window"));
        // 13.5 is a block centre on x, outside the house's glass.
        assertEquals(13.5, shadows().get(0).getX());
    }

    @Test
    void bedsideShadowStandsStillBesideThePlayer() {
        assertTrue(play("/gardarel bedside").contains("A shadow stands beside you"));
        ShadowEntity s = shadows().get(0);
        // The bedside shadow has its AI off and stands within 3.5 blocks of the player.
        assertTrue(s.isNoAi());
        assertTrue(s.distanceTo(player()) < 3.5);
    }

    @Test
    void fakeMessageReachesEveryPlayer() {
        // A second player joins so the broadcast can be checked on someone other than the sender.
        play("join Other 3 64 3");
        ServerPlayer other = game.server().getPlayerList().getPlayerByName("Other");
        String out = play("/gardarel message");
        assertTrue(out.contains("advancement: [Strange Messages]"));
        assertTrue(other.received().contains("advancement: [Strange Messages]"));
    }

    @Test
    void effectOnDemand() {
        // The blind effect lasts 60 ticks and is hidden.
        assertTrue(play("/gardarel effect blind").contains("effect: blindness 60 ticks (hidden)"));
        assertTrue(play("/gardarel effect static").contains("client plays lost_memory:sfx.static"));
        assertTrue(play("/gardarel effect bogus").contains("Options: whisper, sound, darkness, blind, static, pocket"));
    }

    @Test
    void argumentsComplete() {
        // Completion lists the haunt kinds in alphabetical order.
        assertTrue(play("complete /gardarel haunt ").contains("chest, door_open, door_slam, footsteps, knock, note, pumpkin"));
        // A typed prefix narrows the suggestions to the single match.
        assertTrue(play("complete /gardarel cave r").contains("suggestions: runner"));
        assertTrue(play("complete /gardarel structure g").contains("suggestions: grave"));
        assertTrue(play("complete /gardarel structure t").contains("suggestions: trail"));
        assertTrue(play("complete /gardarel effect ").contains("blind, darkness, pocket, sound, static, whisper"));
    }
}
