/*
 * Checks the world's stalker record without a running game. A record is filled through its
 * setters, saved into a fresh CompoundTag and loaded back, then each getter is compared. Loading
 * an empty tag shows a default, and adding 305 structures shows the cap.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardarel.world.StalkerData;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

/** The world's stalker record: what it saves and loads, and its defaults and caps. */
class StalkerDataTest {

    @Test
    void everyFieldSurvivesSaveAndLoad() {
        StalkerData d = new StalkerData();
        d.setStageOverride(2);
        d.recordSighting(500);
        d.recordTrace(700);
        d.addHomeIfNew(new BlockPos(1, 64, 2), 100);
        // Marking the first home's event with true records tick 900 and raises its signs to 1;
        // both are read back after the reload.
        d.markEvent(d.homes().get(0), 900, true);
        d.addStructure(new BlockPos(-5, 63, 40), "grave", 1000);
        d.setFalseNight(10, 20, 17500, 3);
        StalkerData e = StalkerData.load(d.save(new CompoundTag(), null), null);
        assertEquals(2, e.effectiveStage(0));
        assertEquals(1, e.sightings());
        assertEquals(500, e.lastSightingTick());
        assertEquals(700, e.lastTraceTick());
        StalkerData.Home h = e.homes().get(0);
        assertEquals(new BlockPos(1, 64, 2), h.pos);
        assertEquals(100, h.noticedTick);
        assertEquals(900, h.lastEventTick);
        assertEquals(1, h.signs);
        assertEquals(new StalkerData.Structure(new BlockPos(-5, 63, 40), "grave", 1000), e.structures().get(0));
        assertEquals(10, e.falseNightStartGame());
        assertEquals(20, e.falseNightEndGame());
        assertEquals(17500, e.falseNightFakeStart());
        assertEquals(3, e.lastFalseNightDay());
        assertTrue(e.falseNightPending());
    }

    @Test
    void anOldSaveWithoutAFalseNightCountsItTenDaysAgo() {
        // An empty tag holds no false-night entry, so the last false-night day loads as -10.
        assertEquals(-10L, StalkerData.load(new CompoundTag(), null).lastFalseNightDay());
    }

    @Test
    void onlyTheLatest300StructuresAreKept() {
        StalkerData d = new StalkerData();
        // Ticks run 0 to 304. The five oldest are dropped, so the kept list starts at tick 5 in
        // insertion order.
        for (int i = 0; i < 305; i++) d.addStructure(new BlockPos(i, 64, 0), "grave", i);
        assertEquals(300, d.structures().size());
        assertEquals(5, d.structures().get(0).tick());
    }
}
