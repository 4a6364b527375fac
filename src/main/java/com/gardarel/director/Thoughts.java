/*
 * Sends players gray italic chat lines drawn from fixed pools, delivered after a delay through
 * Scheduler and limited by a chance roll and a per-player cooldown. It also remembers the chunks
 * each player has stood in. These are loaded lazily from persistent player data and written back
 * periodically and on logout. When watchStructure reports something at a remembered chunk, an
 * entry is queued. tick must run for each player to record visits and to fire or expire those
 * entries.
 */
package com.gardarel.director;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Quiet first-person notes shown to the player as gray italic chat lines.
 */
@EventBusSubscriber(modid = "lost_memory")
public final class Thoughts {
    private Thoughts() {}

    public static final String[] AFTER_CHASE =
            {"Who was that?", "Why were they chasing me?", "What was that thing?", "It looked right at me."};
    public static final String[] AFTER_STARE =
            {"Why was everything looking at me?", "They all just... stopped.", "What was that?"};
    public static final String[] AFTER_LOOM = {"I felt someone standing over me.", "Was someone in my room?", "Did I dream that?"};
    public static final String[] AFTER_PEEK = {"Was someone there?", "I swear something was watching me.", "I should stop imagining things."};
    public static final String[] POCKET = {"I don't remember picking that up.", "Where did this come from?", "Who put this here?"};
    public static final String[] FALSE_NIGHT = {"Why is it still dark?", "I slept all night... didn't I?", "The moon is still out.", "That was the whole night. Wasn't it?"};
    public static final String[] STRUCTURE = {"I don't remember that being there.", "That wasn't there before.", "Who built that?", "I walked right past here. It wasn't there."};

    private static final long COOLDOWN = 2400; // ~2 min per-player cooldown
    /**
     * Maps a player UUID to the game time before which thinkLater refuses. A missing entry counts
     * as 0, so a player's first call always passes the cooldown check.
     */
    private static final Map<UUID, Long> NEXT = new HashMap<>();

    public static void think(ServerPlayer p, String line) {
        p.sendSystemMessage(Component.literal(line).withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    /** Schedules a thought, subject to the chance roll and the per-player cooldown. */
    public static boolean thinkLater(ServerLevel level, ServerPlayer p, String[] pool, int delay, double chance) {
        UUID id = p.getUUID();
        long now = level.getGameTime();
        // The cooldown is claimed here, before delivery. A line that is later skipped because the
        // player left or died still blocks further thoughts for 2400 ticks.
        if (level.random.nextDouble() > chance || now < NEXT.getOrDefault(id, 0L)) return false;
        NEXT.put(id, now + COOLDOWN);
        String line = pool[level.random.nextInt(pool.length)];
        Scheduler.after(level.getServer(), delay, () -> {
            // The player is looked up again by UUID because the delay can outlast a logout or a
            // death.
            if (level.getServer().getPlayerList().getPlayer(id) != null && p.isAlive()) think(p, line);
        });
        return true;
    }

    // ---------------- place memory ----------------

    /** Chunks the player has occupied, persisted per player.
     *  Capped so it can't grow forever. */
    private static final Map<UUID, Set<Long>> VISITED = new HashMap<>();

    /**
     * Persistent data is read only on the first access per UUID. Later calls return the cached set
     * until onLogout drops it.
     */
    private static Set<Long> visited(ServerPlayer p) {
        return VISITED.computeIfAbsent(p.getUUID(), u -> {
            Set<Long> set = new HashSet<>();
            for (long c : p.getPersistentData().getLongArray("lm_visited")) set.add(c);
            return set;
        });
    }

    private static void save(ServerPlayer p) {
        Set<Long> set = VISITED.get(p.getUUID());
        if (set != null) p.getPersistentData().putLongArray("lm_visited",
                set.stream().mapToLong(Long::longValue).toArray());
    }

    private record Pending(UUID player, BlockPos pos, long expires) {}
    private static final List<Pending> PENDING = new ArrayList<>();

    /** Something newly generated here: if the player has been in this chunk
     *  before, queue a thought for when they come near it. */
    public static void watchStructure(ServerLevel level, ServerPlayer p, BlockPos pos) {
        // Entries expire 36,000 game ticks after being queued. Chunks with no recorded visit are
        // ignored.
        if (visited(p).contains(new ChunkPos(pos).toLong()))
            PENDING.add(new Pending(p.getUUID(), pos.immutable(), level.getGameTime() + 36_000));
    }

    /** Drives visit tracking and structure-discovery notices. */
    public static void tick(ServerLevel level, ServerPlayer p, long now) {
        Set<Long> set = visited(p);
        // New chunks stop being recorded once the set reaches 4000 entries.
        if (set.size() < 4000) set.add(p.chunkPosition().toLong());
        // Saves when now falls in the first 20 ticks of each 1200-tick window; for example, now =
        // 2405 gives 5, which saves.
        if (now % 1200 < 20) save(p);

        if (PENDING.isEmpty()) return;
        UUID id = p.getUUID();
        PENDING.removeIf(e -> {
            // Entries belonging to other players are kept for their own tick calls.
            if (!e.player().equals(id)) return false;
            if (now > e.expires()) return true;
            double dx = e.pos().getX() - p.getX(), dz = e.pos().getZ() - p.getZ();
            // Compares squared horizontal distance against 784, so height is ignored. A point 20
            // blocks east and 20 blocks north is about 28.3 blocks away (800 > 784) and does not
            // trigger.
            if (dx * dx + dz * dz <= 28 * 28) {
                // A chance of 1.0 always passes the roll, but the cooldown can still suppress the
                // line. The entry is removed either way.
                thinkLater(level, p, STRUCTURE, 40 + level.random.nextInt(60), 1.0);
                return true; // gone after the first sighting
            }
            return false;
        });
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            save(p);
            // Dropping the cache makes the next login reload from what was just saved.
            VISITED.remove(p.getUUID());
        }
    }
}
