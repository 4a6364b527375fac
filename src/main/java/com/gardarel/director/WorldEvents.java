package com.gardarel.director;

import com.gardarel.network.WorldStatePayload;
import com.gardarel.world.StalkerData;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Fog days and false nights, and keeping clients in sync with them.
 */
@EventBusSubscriber(modid = "lost_memory")
public final class WorldEvents {
    private WorldEvents() {}
    // ---------------- fog days ----------------

    // Fog lifts at this time of day.
    private static final long FOG_END_TIME_OF_DAY = 12_500;

    public static final long FAKE_SET_START_TIME_OF_DAY = 22_900;
    public static final long FAKE_CUT_TIME_OF_DAY = 23_100;
    public static final long REAL_NIGHT_TIME_OF_DAY = 12_900;
    public static final long FADE_OUT_TICKS = 60; // 3s
    public static final long FADE_HOLD_TICKS = 20; // 1s
    public static final long FADE_IN_TICKS = 40; // 2s
    public static final long HANDOFF_TICKS = 60; // 3s

    private static final int FALSE_NIGHT_PERCENT = 22; // chance per finished sleep

    // ---- fog days: one guaranteed early + random rolls with a minimum gap ----

    /** Override: null = fog follows the day rhythm; TRUE/FALSE forces it on/off. */
    public static Boolean forcedFog = null;

    private static boolean lastFog = false;
    private static long lastFnEnd = -1L;
    private static final Map<UUID, Long> FOG_SHOWN = new HashMap<>();

    private static boolean baseChance(ServerLevel level, long day) {
        if (day <= 5) return false; // no random fog in the first days
        // Seeding from the world seed and the day makes the answer the same for a given day on
        // every call and across restarts. The large multiplier keeps the seeds for neighbouring
        // days far apart.
        Random r = new Random(level.getSeed() * 31 + day * 0x9E3779B97F4A7C15L);
        return r.nextInt(100) < 14; // ~14% base
    }

    public static boolean isFogDay(ServerLevel level, long day) {
        if (day < 1) return false;
        Random g = new Random(level.getSeed() ^ 0x5eedf06dL);
        // The guaranteed day depends only on the seed. Random fog starts after day 5, so the early
        // window never collides with random fog days.
        long guaranteed = 1 + g.nextInt(4); // exactly one fog day lands on days 1-4
        if (day == guaranteed) return true;
        // no two random fog days in a row
        return baseChance(level, day) && !baseChance(level, day - 1);
    }

    /** Fog lasts from the start of a fog day until FOG_END_TIME_OF_DAY. */
    public static boolean fogActive(ServerLevel level) {
        if (forcedFog != null) return forcedFog;
        long t = level.getDayTime();
        // Fog covers day times 0 to 12,499 of a fog day. The day number comes from the full clock
        // divided by 24,000.
        return (t % 24000) < FOG_END_TIME_OF_DAY && isFogDay(level, t / 24000);
    }

    /** True until the stored false-night end time is reached. */
    public static boolean falseNightActive(ServerLevel level) {
        MinecraftServer server = level.getServer();
        if (server == null) return false;
        // False-night state always lives in the overworld's data, whichever level is passed in.
        return level.getGameTime() < StalkerData.get(server.overworld()).falseNightEndGame();
    }

    // ---- false night ----

    /** Records a false night starting at {@code fromTimeOfDay}, syncs clients and
     *  gives every player in the overworld a thought and the advancement. */
    public static void startFalseNight(ServerLevel overworld, long fromTimeOfDay) {
        // The fake night lasts until FAKE_SET_START_TIME_OF_DAY plus FADE_OUT_TICKS. For example,
        // starting at 15,000 gives 22,900 − 15,000 + 60 = 7,960 ticks. fromTimeOfDay must stay
        // below 22,960 or the duration is not positive.
        long duration = FAKE_SET_START_TIME_OF_DAY - fromTimeOfDay + FADE_OUT_TICKS;
        long now = overworld.getGameTime();
        StalkerData.get(overworld).setFalseNight(now, now + duration, fromTimeOfDay, overworld.getDayTime() / 24000);
        broadcast(overworld.getServer());
        for (ServerPlayer p : overworld.players()) {
            Thoughts.thinkLater(overworld, p, Thoughts.FALSE_NIGHT, 120 + overworld.random.nextInt(100), 0.85);
            Advancements.grant(p, "false_night");
        }
    }

    /** Rolls for a false night after sleeping, unless the cycle is still early,
     *  the day is quiet, fog is due tomorrow or a false night just happened. */
    @SubscribeEvent
    public static void onSleepFinished(SleepFinishedTimeEvent event) {
        if (!(event.getLevel() instanceof ServerLevel overworld) || overworld.dimension() != Level.OVERWORLD) return;
        if (overworld.players().isEmpty()) return;
        long day = overworld.getDayTime() / 24000;
        if (DayPlan.cycle(overworld) < 3) return;
        // The first player's plan decides for the whole world.
        if (DayPlan.get(overworld, overworld.players().get(0)).quiet) return;
        if (isFogDay(overworld, day + 1)) return;
        StalkerData data = StalkerData.get(overworld);
        // If the last false night was on day 10, days 10 and 11 are refused and day 12 can roll.
        if (day <= data.lastFalseNightDay() + 1) return; // cooldown: no two false nights in a row
        if (overworld.random.nextInt(100) >= FALSE_NIGHT_PERCENT) return;
        // The start time is a day time from 13,500 to 17,499.
        startFalseNight(overworld, 13500 + overworld.random.nextInt(4000)); // somewhere in the evening
    }

    // ---------------- fog broadcast ----------------

    /** The false night's end time while it or its handoff is still running, else 0. */
    private static long clientEnd(ServerLevel overworld, StalkerData data) {
        // The end time keeps being sent for HANDOFF_TICKS after it passes, so clients can finish
        // the handoff. After that, 0 means no false night.
        return (overworld.getGameTime() < data.falseNightEndGame() + HANDOFF_TICKS) ? data.falseNightEndGame() : 0;
    }

    private static WorldStatePayload payload(ServerLevel overworld) {
        StalkerData data = StalkerData.get(overworld);
        long end = clientEnd(overworld, data);
        return new WorldStatePayload(fogActive(overworld), data.falseNightStartGame(), end, data.falseNightFakeStart());
    }

    private static void broadcast(MinecraftServer server) {
        PacketDistributor.sendToAllPlayers(payload(server.overworld()));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p && p.getServer() != null)
            PacketDistributor.sendToPlayer(p, payload(p.getServer().overworld()));
    }

    /** Once the false night's end time is reached, moves the day clock up to
     *  real night if it is still earlier, then resyncs time and state to clients. */
    private static void endFalseNightIfDue(MinecraftServer server) {
        ServerLevel level = server.overworld();
        StalkerData data = StalkerData.get(level);
        // The pending flag is cleared first, so this body runs once per false night.
        if (!data.falseNightPending() || level.getGameTime() < data.falseNightEndGame()) return;
        data.setFalseNightPending(false);
        long t = level.getDayTime();
        // The clock only moves forward, never back. floorMod and floorDiv keep this correct for
        // negative day times. For example, t = 48,100 gives 100 < 12,900, so the clock is set to
        // 48,000 + 12,900 = 60,900.
        if (Math.floorMod(t, 24000) < REAL_NIGHT_TIME_OF_DAY)
            level.setDayTime(Math.floorDiv(t, 24000) * 24000 + REAL_NIGHT_TIME_OF_DAY);
        // This pushes the changed clock to overworld clients now.
        server.getPlayerList().broadcastAll(new ClientboundSetTimePacket(
                level.getGameTime(), level.getDayTime(),
                level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)), level.dimension());
        broadcast(server);
    }

    /** Synced every second: it's an atmosphere signal, not a precision one. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // This runs before the once-a-second gate, so the false night ends on its exact tick.
        endFalseNightIfDue(server);
        if (server.getTickCount() % 20 != 0) return;
        ServerLevel level = server.overworld();
        boolean fog = fogActive(level);
        StalkerData data = StalkerData.get(level);
        long fnEnd = clientEnd(level, data);
        // State is sent only on change. The initial lastFnEnd of -1 makes the first check send,
        // since clientEnd returns 0 when nothing is running.
        if (fog != lastFog || fnEnd != lastFnEnd) {
            lastFog = fog;
            lastFnEnd = fnEnd;
            broadcast(server);
        }
        if (fog) {
            long day = level.getDayTime() / 24000;
            for (ServerPlayer p : level.players()) {
                // Sleeping or dead players are skipped without being marked, so they get the
                // notice on a later second.
                if (p.isSleeping() || !p.isAlive()) continue;
                // The notice shows once per player per fog day. The map is in memory only, so a
                // restart can show it again.
                if (FOG_SHOWN.getOrDefault(p.getUUID(), -1L) != day) {
                    FOG_SHOWN.put(p.getUUID(), day);
                    // blank title; the subtitle carries the text
                    p.connection.send(new ClientboundSetTitlesAnimationPacket(25, 70, 40));
                    p.connection.send(new ClientboundSetTitleTextPacket(Component.literal(" ")));
                    p.connection.send(new ClientboundSetSubtitleTextPacket(
                            Component.literal("Today's a foggy day.").withStyle(ChatFormatting.GRAY)));
                }
            }
        }
    }
}
