/*
 * Tests the mass stare in a running game. StareEvent.start returns how many mobs it froze. A
 * frozen mob has AI turned off and carries the tag, and later ticks rescan for newcomers, end the
 * stare and give the mobs their AI back. A helper spawns a mob by command and then finds it with a
 * tiny box around its spot.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardarel.director.StareEvent;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The rules of the mass stare: who is frozen, for how long, and who is let go. */
class StareRulesTest extends GameTest {
    /**
     * Marks mobs the stare froze, so they can be told apart from mobs that already had no AI.
     */
    private static final String TAG = "lost_memory_frozen";

    private Mob spawn(String what, int x, int z) {
        play("spawn " + what + " " + x + " 64 " + z);
        // The box is 0.2 blocks wide around the spot, so it picks out the mob just spawned there;
        // get(0) takes the first match.
        return level().getEntitiesOfClass(Mob.class, new AABB(x - 0.1, 64, z - 0.1, x + 0.1, 65, z + 0.1)).get(0);
    }

    private static boolean frozen(Mob m) {
        return m.isNoAi() && m.getTags().contains(TAG);
    }

    @Test
    void aStareNeedsItsMinimumRunsOnceAndRescansEverySecond() {
        Mob first = spawn("villager", 0, 5);
        // With one mob in reach and a minimum of 4, start returns 0 and leaves the villager
        // untouched. With a minimum of 1, the same villager is frozen.
        assertEquals(0, StareEvent.start(level(), player(), 4));
        assertFalse(first.isNoAi());
        assertFalse(first.getTags().contains(TAG));
        assertFalse(StareEvent.isActive(player()));
        assertEquals(1, StareEvent.start(level(), player(), 1));
        assertTrue(frozen(first));

        Mob late = spawn("creeper", 5, 5);
        // While a stare runs, a second start returns 0 and leaves the new creeper alone until the
        // rescan 20 ticks later.
        assertEquals(0, StareEvent.start(level(), player(), 1));
        assertFalse(late.isNoAi(), "a second start neither runs nor scans");
        play("wait 20");
        assertTrue(frozen(late), "the rescan within a second takes the newcomer");
    }

    @Test
    void ownPetsAndMobsAlreadyWithoutAiAreLeftAlone() {
        play("join Other 0 64 -20");
        Mob pet = spawn("wolf tamed", 0, 5);
        Wolf theirs = (Wolf) spawn("wolf", 4, 5);
        theirs.tame(game.server().getPlayerList().getPlayerByName("Other"));
        Mob statue = spawn("villager", -4, 5);
        statue.setNoAi(true);
        // Of the three mobs, only the other player's wolf is frozen. The player's own wolf is
        // skipped, and the villager already without AI gets no tag.
        assertEquals(1, StareEvent.start(level(), player(), 1));
        assertFalse(pet.isNoAi());
        assertTrue(frozen(theirs), "another player's pet is not ours");
        assertFalse(statue.getTags().contains(TAG));
        // After 700 ticks the stare is over. The other player's wolf moves again, while the
        // villager keeps its missing AI.
        play("wait 700");
        assertFalse(StareEvent.isActive(player()));
        assertFalse(theirs.isNoAi());
        assertFalse(pet.isNoAi());
        assertTrue(statue.isNoAi(), "a mob that had no AI before is not given AI after");
    }

    @Test
    void aMobJoiningWithTheFrozenTagIsReleased() {
        // The creeper enters the level already without AI and with the tag; joining clears both.
        Creeper c = EntityType.CREEPER.create(level());
        c.moveTo(0, 64, 5, 0f, 0f);
        c.setNoAi(true);
        c.addTag(TAG);
        level().addFreshEntity(c);
        assertFalse(c.isNoAi());
        assertFalse(c.getTags().contains(TAG));
    }

    @Test
    void deathEndsTheStareAndReleasesItsMobs() {
        Mob held = spawn("villager", 0, 5);
        assertEquals(1, StareEvent.start(level(), player(), 1));
        // In survival the die command kills the player, and within 20 ticks the stare ends and the
        // villager gets its AI back.
        play("mode survival", "die", "wait 20");
        assertFalse(StareEvent.isActive(player()));
        assertFalse(held.isNoAi());
        assertFalse(held.getTags().contains(TAG));
    }
}
