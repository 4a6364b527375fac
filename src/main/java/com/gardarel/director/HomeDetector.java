/*
 * Watches overworld block placements by players to spot a base being built. Placements of
 * home-type blocks are tracked in a per-player in-memory Cluster. A placement more than 12 blocks
 * from the previous one starts a new cluster. On the fourth linked placement, the latest position
 * is offered to StalkerData as a home, the "base" advancement is granted if it was new, and the
 * cluster is dropped.
 */
package com.gardarel.director;

import com.gardarel.world.StalkerData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "lost_memory")
public class HomeDetector {

    private static final int BLOCKS_NEEDED = 4;
    private static final double CLUSTER_RADIUS = 12.0;

    private static class Cluster {
        BlockPos center;
        int count;
        Cluster(BlockPos center) { this.center = center; }
    }

    private static final Map<UUID, Cluster> CLUSTERS = new HashMap<>();

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (level.dimension() != Level.OVERWORLD) return;

        BlockState placed = event.getPlacedBlock();
        if (!isHomeBlock(placed)) return;

        BlockPos placedAt = event.getPos();

        Cluster cluster = CLUSTERS.get(player.getUUID());
        // Compared as squared distances: more than 144, that is more than 12 blocks away, starts a
        // fresh cluster at count 0.
        if (cluster == null || cluster.center.distSqr(placedAt) > CLUSTER_RADIUS * CLUSTER_RADIUS) {
            cluster = new Cluster(placedAt);
            CLUSTERS.put(player.getUUID(), cluster);
        }

        // The center follows the latest block, so each placement is measured from the previous
        // one, and a chain can drift well past 12 blocks from where it began.
        cluster.center = placedAt;
        cluster.count++;

        // For example, a bed, a chest, a furnace and a door, each within 12 blocks of the one
        // before, reach 4 on the door.
        if (cluster.count >= BLOCKS_NEEDED) {
            StalkerData data = StalkerData.get(level);
            if (data.addHomeIfNew(placedAt, level.getGameTime())) {
                Advancements.grant(player, "base");
            }
            // The cluster is removed whether or not the home was new, so four more linked
            // placements are needed to report again.
            CLUSTERS.remove(player.getUUID());
        }
    }

    private static boolean isHomeBlock(BlockState state) {
        return state.is(BlockTags.BEDS)
            || state.is(BlockTags.DOORS)
            || state.is(Blocks.CRAFTING_TABLE)
            || state.is(Blocks.FURNACE)
            || state.is(Blocks.BLAST_FURNACE)
            || state.is(Blocks.SMOKER)
            || state.is(Blocks.CHEST)
            || state.is(Blocks.BARREL);
    }
}
