package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardarel.director.StructureEvents;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The rules behind the structures: what is picked, what may be built, and where the trail leads. */
class StructureRulesTest extends GameTest {

    private Map<String, Integer> picks() {
        Map<String, Integer> n = new TreeMap<>();
        for (int i = 0; i < 2000; i++) n.merge(StructureEvents.pick(level(), player()), 1, Integer::sum);
        return n;
    }

    private static double ratio(Map<String, Integer> n) {
        return n.getOrDefault("oldvillagehouse1", 0) / (double) n.get("randomoldhouse1");
    }

    @Test
    void namesAndTheWeightedPick() {
        assertEquals(List.of("campsite1", "desert_campsite", "grave", "helltotem", "herobrinesummon", "oldvillagehouse1",
                "portalyouveseenbefore", "randomoldhouse1", "rykhouse", "scarecrow", "snow_campsite1", "trail"),
                StructureEvents.names(level()));
        // A villager 80 blocks off is out of the 64-block reach: both houses weigh 5.
        play("spawn villager 80 64 0");
        Map<String, Integer> far = picks();
        assertFalse(far.containsKey("desert_campsite") || far.containsKey("snow_campsite1"), far.toString());
        assertTrue(far.containsKey("rykhouse") && far.containsKey("trail"), far.toString());
        assertTrue(ratio(far) > 0.7 && ratio(far) < 1.4, far.toString());
        // One rykhouse of the two allowed; a villager close by makes the old village house weigh 20.
        data().addStructure(new BlockPos(5000, 64, 0), "rykhouse", 0);
        play("spawn villager 0 64 40");
        Map<String, Integer> near = picks();
        assertTrue(near.containsKey("rykhouse"), near.toString());
        assertTrue(ratio(near) > 3.0 && ratio(near) < 5.5, near.toString());
        data().addStructure(new BlockPos(-5000, 64, 0), "rykhouse", 0);
        assertFalse(picks().containsKey("rykhouse"));
    }

    @Test
    void worldCapStopsPlacementsButNotNearOnes() {
        for (int i = 0; i < 29; i++) data().addStructure(new BlockPos(10000 + 200 * i, 64, 10000), "grave", 0);
        play("tp 0 64 100", "look 0");
        assertTrue(StructureEvents.place("grave", level(), player(), false).startsWith("grave at "));
        assertEquals(30, data().structures().size());
        // The same open, flat grass on the far side of the spawn, now with 30 in the world.
        play("tp 0 64 -100", "look 0");
        assertNull(StructureEvents.place("grave", level(), player(), false));
        assertEquals(30, data().structures().size());
        assertTrue(StructureEvents.place("scarecrow", level(), player(), true).startsWith("scarecrow at "));
        assertEquals(31, data().structures().size());
    }

    @Test
    void trailNeedsThreeTorchesOnNaturalGroundAndLeansHome() {
        // No home: the line runs from 14 ahead back toward the player; planks leave only two natural spots.
        play("tp 0 64 -40", "look 0", "fill oak_planks 0 63 -47 0 63 -32");
        assertNull(StructureEvents.place(StructureEvents.TRAIL, level(), player(), true));
        assertTrue(level().getBlockState(new BlockPos(0, 64, -32)).isAir());
        // The nearer of two homes is due east of the start at 0 64 74; past x 8 the ground is planks.
        data().addHomeIfNew(new BlockPos(0, 64, 300), 0);
        data().addHomeIfNew(new BlockPos(30, 64, 74), 0);
        play("tp 0 64 60", "look 0", "fill oak_planks 9 63 74 21 63 74");
        assertEquals("trail at 0 64 74", StructureEvents.place(StructureEvents.TRAIL, level(), player(), true));
        for (int x = 0; x <= 21; x += 3)
            assertEquals(x < 9, level().getBlockState(new BlockPos(x, 64, 74)).is(Blocks.SOUL_TORCH), "x " + x);
        assertTrue(level().getBlockState(new BlockPos(0, 64, 77)).isAir());
    }
}
