/*
 * Drives the Shadow entity in a running test game and checks its movement, removal, health and the
 * world's sighting count from data(). Small helpers spawn Shadows at chosen spots. Each test then
 * moves time and the player with play commands. The cases cover a direct gaze freezing and then
 * removing it, peeks that end by age or by approach distance, a digger clearing a two-high tunnel
 * until it meets planks, a loom reloaded after a restart, and damage that only gets through its
 * invulnerability.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardarel.entity.ShadowEntity;
import com.gardarel.registry.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The rules the Shadow lives by: the gaze, its peeks, its digging and its invulnerability. */
class ShadowRulesTest extends GameTest {

    /**
     * Y is always 64 with zero yaw and pitch, so callers only choose the horizontal spot.
     */
    private ShadowEntity shadowAt(double x, double z) {
        ShadowEntity s = ModEntities.SHADOW.get().create(level());
        s.moveTo(x, 64, z, 0f, 0f);
        level().addFreshEntity(s);
        return s;
    }

    /** A Shadow 30 blocks from a player at 0 64 60 looking south, the given degrees off the gaze. */
    private ShadowEntity offGaze(double degrees) {
        // At 25 degrees, x = -30·sin 25° ≈ -12.68 and z = 60 + 30·cos 25° ≈ 87.19. That point is
        // 30 blocks from the player, 25 degrees off the southward line of sight.
        double a = Math.toRadians(degrees);
        return shadowAt(-30 * Math.sin(a), 60 + 30 * Math.cos(a));
    }

    @Test
    void aGazeWithinTheConeAndUnblockedFreezesIt() {
        play("tp 0 64 60", "look 0");
        ShadowEntity seen = offGaze(25);
        double x = seen.getX(), z = seen.getZ();
        play("wait 20");
        assertEquals(x, seen.getX(), 0.0);
        assertEquals(z, seen.getZ(), 0.0);
        // It stays frozen and present for 49 watched ticks and goes on the 50th, adding the one
        // sighting checked below.
        play("wait 29");
        assertFalse(seen.isRemoved());
        play("wait 1");
        assertTrue(seen.isRemoved(), "50 watched ticks are more than it can bear");
        assertEquals(1, data().sightings());

        // At 35 degrees it is outside the cone, so it keeps walking toward the player and is not
        // removed in the next 60 ticks.
        ShadowEntity aside = offGaze(35);
        play("wait 20");
        assertTrue(aside.distanceTo(player()) < 28, "it walked on: " + aside.distanceTo(player()));
        play("wait 40");
        assertFalse(aside.isRemoved());
        aside.discard();

        // Straight ahead and inside its stop distance, but behind stone.
        play("fill stone -2 64 70 2 66 70");
        // At 0 80 it is 20 blocks straight ahead, with the stone at z 70 between them, so the
        // sighting count stays at 1.
        ShadowEntity walled = shadowAt(0, 80);
        play("wait 60");
        assertFalse(walled.isRemoved());
        assertEquals(1, data().sightings());
    }

    @Test
    void aPeekEndsWithItsAgeOrWhenApproached() {
        // Facing north, away from both Shadows, so only age or approach can end their peeks.
        play("tp 0 64 60", "look 180");
        ShadowEntity old = shadowAt(0, 75);
        // Lifetime 40 and approach distance 0: it survives 40 ticks and is gone on the 41st.
        old.setPeek(40, 0);
        play("wait 40");
        assertFalse(old.isRemoved());
        play("wait 1");
        assertTrue(old.isRemoved());

        ShadowEntity shy = shadowAt(0, 70);
        shy.setPeek(10000, 6.0);
        // At z 63.5 the player is 6.5 blocks from the Shadow at z 70, beyond the 6.0 given. At
        // 64.5 the gap is 5.5, and a single tick removes it.
        play("tp 0 64 63.5", "wait 5");
        assertFalse(shy.isRemoved());
        play("tp 0 64 64.5", "wait 1");
        assertTrue(shy.isRemoved());
        assertEquals(0, data().sightings(), "neither was seen");
    }

    @Test
    void diggerTunnelsThroughStoneAndGivesUpAtPlanks() {
        assertTrue(play("tp -30 30 30", "/gardarel cave dig").contains("Cave: a shadow is digging a tunnel toward you"));
        ShadowEntity s = shadows().get(0);
        BlockPos start = s.blockPosition();
        assertEquals(-30, start.getX());
        assertEquals(30, start.getY());
        // The digger starts at the player's x and y but off along z, and step is the z direction
        // from it toward the player.
        int step = start.getZ() < 30 ? 1 : -1;
        // It steps on ticks 1, 11 and 21, each time through two blocks of stone.
        play("wait 21");
        // After 21 ticks it stands three cells along, and the loop confirms both the feet and head
        // cells of each step are now air.
        assertEquals(start.offset(0, 0, 3 * step), s.blockPosition());
        for (int k = 1; k <= 3; k++) {
            assertTrue(level().getBlockState(start.offset(0, 0, k * step)).isAir());
            assertTrue(level().getBlockState(start.offset(0, 1, k * step)).isAir());
        }
        // Planks go in the fifth cell along. The stone above them is checked at the end to show
        // that meeting planks stops the whole step.
        BlockPos planks = start.offset(0, 0, 5 * step);
        play("place oak_planks " + planks.getX() + " " + planks.getY() + " " + planks.getZ());
        // Tick 31 breaks the fourth step; tick 41 finds planks in the fifth and it leaves.
        play("wait 19");
        assertFalse(s.isRemoved());
        assertTrue(level().getBlockState(start.offset(0, 1, 4 * step)).isAir());
        play("wait 1");
        assertTrue(s.isRemoved());
        assertTrue(level().getBlockState(planks).is(Blocks.OAK_PLANKS));
        assertTrue(level().getBlockState(planks.above()).is(Blocks.STONE), "nothing is broken before all cells pass");
    }

    @Test
    void aLoomSavedWithoutAiComesBackAsALoom() {
        // The bedside event spawns a Shadow, and the restart reloads it from the save, so the one
        // checked is the reloaded copy, still without AI.
        play("/gardarel bedside", "restart");
        ShadowEntity s = shadows().get(0);
        assertTrue(s.isNoAi());
        play("wait 400");
        assertFalse(s.isRemoved());
        play("wait 1");
        assertTrue(s.isRemoved(), "400 ticks by a waking player are all it stays");
    }

    @Test
    void onlyDamageThatBypassesInvulnerabilityHurtsIt() {
        play("tp 0 64 60", "spawn creeper 0 64 90");
        Creeper creeper = level().getEntitiesOfClass(Creeper.class, player().getBoundingBox().inflate(40)).get(0);
        ShadowEntity s = shadowAt(0, 70);
        // A creeper's attack returns false. The kill command reports a kill, yet health stays 20
        // and the Shadow remains.
        assertFalse(s.hurt(level().damageSources().mobAttack(creeper), 10f));
        assertTrue(play("kill").contains("kills lost_memory:shadow"));
        assertEquals(20f, s.getHealth());
        assertFalse(s.isRemoved());
        // The generic kill source at maximum damage is the only hit here that returns true and
        // removes it.
        assertTrue(s.hurt(level().damageSources().genericKill(), Float.MAX_VALUE));
        assertTrue(s.isRemoved());
    }
}
