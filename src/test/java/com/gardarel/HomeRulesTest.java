/*
 * Checks how homes are found from chains of placed home blocks, the 24-block spacing and five-home
 * cap in StalkerData, HomeHaunter's rules for which homes get haunted, and what named haunts
 * change in the test world's house. The home() helper adds a record straight into StalkerData with
 * a chosen noticed time and a lastEventTick of -100000. A haunt therefore shows up as that field
 * turning into the current game time.
 */
package com.gardarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardarel.director.HomeHaunter;
import com.gardarel.world.StalkerData;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;

import org.junit.jupiter.api.Test;

/** How homes are found, remembered and haunted. */
class HomeRulesTest extends GameTest {

    /**
     * Positions of the known homes, in list order.
     */
    private List<BlockPos> homes() { return data().homes().stream().map(h -> h.pos).toList(); }

    private StalkerData.Home home(int x, int z, long noticed) {
        // Added straight to the list, not through addHomeIfNew.
        StalkerData.Home h = new StalkerData.Home(new BlockPos(x, 64, z), noticed, -100000, 0);
        data().homes().add(h);
        return h;
    }

    /**
     * The door at 6, y, 0: y 64 and 65 are its two halves.
     */
    private boolean open(int y) { return level().getBlockState(new BlockPos(6, y, 0)).getValue(DoorBlock.OPEN); }

    @Test
    void fourHomeBlocksInAChainMakeAHome() {
        // 12 apart still counts and the count follows the last block; stone and dirt do not count.
        play("place crafting_table 100 64 0", "place red_bed 112 64 0", "place stone 113 64 0", "place dirt 114 64 0",
                "place oak_door 115 64 0");
        assertTrue(homes().isEmpty());
        // The fourth counting block completes the chain, and the home is placed at it.
        assertTrue(play("place smoker 116 64 0").contains("advancement: [Home Sweet Home]"));
        assertEquals(List.of(new BlockPos(116, 64, 0)), homes());
        // 13 from the last block starts again at one.
        play("place furnace 200 64 0", "place blast_furnace 201 64 0", "place chest 202 64 0", "place barrel 215 64 0",
                "place crafting_table 216 64 0", "place furnace 217 64 0", "place chest 218 64 0");
        // 200 to 202 count three; the barrel at 215 is 13 from 202, so the count restarts, and 215
        // to 218 make four, with the home at 218.
        assertEquals(List.of(new BlockPos(116, 64, 0), new BlockPos(218, 64, 0)), homes());
        // A fourth 15 from a known home adds none, and the count still starts over after it.
        String out = play("place chest 230 64 0", "place chest 231 64 0", "place chest 232 64 0", "place chest 233 64 0",
                "place barrel 242 64 0");
        // The fourth chest, at 233, is 15 from the home at 218, inside 24, so no home is added.
        assertFalse(out.contains("[Home Sweet Home]"));
        assertEquals(2, homes().size());
        play("place barrel 243 64 0", "place barrel 244 64 0", "place barrel 245 64 0");
        // 242 begins a new count; the fourth block, at 245, is 27 from 218, beyond 24, so it
        // becomes the third home.
        assertEquals(new BlockPos(245, 64, 0), homes().get(2));
    }

    @Test
    void homesStayTwentyFourApartAndFiveAtMost() {
        StalkerData d = data();
        assertTrue(d.addHomeIfNew(new BlockPos(0, 64, 1000), 7));
        // 23 blocks is inside the spacing, so the home is refused.
        assertFalse(d.addHomeIfNew(new BlockPos(23, 64, 1000), 8));
        // Five more at 24-block steps: exactly 24 is allowed, and the sixth home pushes out the
        // oldest, at 0, leaving five.
        for (int i = 1; i <= 5; i++) assertTrue(d.addHomeIfNew(new BlockPos(24 * i, 64, 1000), 10 + i));
        assertEquals(5, d.homes().size());
        assertEquals(new BlockPos(24, 64, 1000), d.homes().get(0).pos);
        assertEquals(new BlockPos(120, 64, 1000), d.homes().get(4).pos);
        // The last argument is stored as lastEventTick, 10 + 5.
        assertEquals(15, d.homes().get(4).lastEventTick);
    }

    @Test
    void hauntsOnlyHomesOldEnoughAndInRangeAndPresentOnesBelowSixty() {
        play("tp 0.5 64 -199.5");
        long now = level().getGameTime();
        StalkerData.Home here = home(0, -200, now - 6000);
        // With 60.5 as the fifth argument nothing happens in 300 ticks; with 60, the next loop
        // stamps the home with now.
        for (int i = 0; i < 300; i++) HomeHaunter.tickPresent(level(), player(), data(), 1, 60.5, now);
        assertEquals(-100000, here.lastEventTick);
        for (int i = 0; i < 300 && here.lastEventTick < 0; i++) HomeHaunter.tickPresent(level(), player(), data(), 1, 60, now);
        assertEquals(now, here.lastEventTick);

        data().homes().clear();
        // 15 and 81 blocks away, and noticed 5999 ticks ago.
        List<StalkerData.Home> left = List.of(home(-15, -200, now - 6000), home(0, -281, now - 6000), home(40, -200, now - 5999));
        // 16 and 80 blocks away, and noticed 6000 ticks ago.
        List<StalkerData.Home> haunted = List.of(home(0, -216, now - 6000), home(0, -120, now - 6000), home(-40, -200, now - 6000));
        // 600 ticks give each eligible home a chance to be picked.
        for (int i = 0; i < 600; i++) HomeHaunter.tick(level(), player(), data(), 1, now);
        for (StalkerData.Home h : haunted) assertEquals(now, h.lastEventTick, h.pos.toString());
        for (StalkerData.Home h : left) assertEquals(-100000, h.lastEventTick, h.pos.toString());
    }

    @Test
    void namedHauntsChangeTheHouse() {
        play("tp 9 64 0", "/gardarel home");
        // The door at 6 64 0 opens, both halves.
        assertTrue(play("/gardarel haunt door_open").contains("Haunt: door opened at 6 64 0"));
        assertTrue(open(64) && open(65));
        // A door that is already open cannot be opened again.
        assertTrue(play("/gardarel haunt door_open").contains("Nothing could happen"));
        assertTrue(play("/gardarel haunt door_slam").contains("Haunt: door slammed shut at 6 64 0"));
        assertFalse(open(64) || open(65));
        // The torch at 9 64 0 becomes a soul torch.
        assertTrue(play("/gardarel haunt torch_swap").contains("Haunt: torch turned to soul fire at 9 64 0"));
        assertTrue(level().getBlockState(new BlockPos(9, 64, 0)).is(Blocks.SOUL_TORCH));
        StalkerData.Home home = data().homes().get(0);
        // Five signs in turn, each one counted on the home.
        for (int i = 1; i <= 5; i++) {
            Matcher m = Pattern.compile("Haunt: sign at (-?\\d+) (-?\\d+) (-?\\d+)").matcher(play("/gardarel haunt sign"));
            assertTrue(m.find());
            BlockPos at = new BlockPos(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
            assertTrue(level().getBlockState(at).is(Blocks.OAK_SIGN));
            assertEquals(i, home.signs);
        }
        // A sixth sign is refused.
        assertTrue(play("/gardarel haunt sign").contains("Nothing could happen"));
    }
}
