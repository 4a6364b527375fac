package com.gardarel.director;

import com.gardarel.network.Cues;
import com.gardarel.registry.ModAttachments;
import com.gardarel.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The sanity made visible. Effects triggered by one player's low sanity are
 * pooled: every other player in the same level gets them too and shares the
 * same cooldown.
 */
@EventBusSubscriber(modid = "lost_memory")
public class SanityEffects {
    /** Sanity at or below which sleep is refused. */
    public static final double SLEEP_LOCK = 25.0;

    /**
     * Values are game-time ticks at or after which the effect may fire again. A missing entry
     * means the player has not yet been seen below that effect's threshold.
     */
    private static final Map<UUID, Long> NEXT_WHISPER = new HashMap<>();
    private static final Map<UUID, Long> NEXT_SOUND = new HashMap<>();
    private static final Map<UUID, Long> NEXT_DARK = new HashMap<>();
    /**
     * Players already given their Loom roll for the current sleep. An entry is removed on the
     * first tick the player is seen awake.
     */
    private static final Set<UUID> SLEEP_ROLLED = new HashSet<>();

    /** Percent chance per stage that the Loom comes when a player falls asleep. */
    private static final int[] LOOM_CHANCE = {3, 12, 18, 25};
    /**
     * Set only for the player whose roll spawned a Loom, never for the other sleepers who got one
     * with it.
     */
    private static final Map<UUID, Long> NEXT_LOOM = new HashMap<>();

    // Horror escalation — each has its own cooldown.
    private static final Map<UUID, Long> NEXT_STATIC = new HashMap<>();
    /**
     * One deadline is written to every player at once, so whoever triggers it puts the whole level
     * on cooldown.
     */
    private static final Map<UUID, Long> NEXT_FLICKER = new HashMap<>();

    /**
     * Unanchored sounds, placed behind the listener. These four are always in the pool, so a pick
     * never comes from an empty list.
     */
    private static final List<SoundEvent> ANYWHERE = List.of(
            SoundEvents.CREEPER_PRIMED,
            SoundEvents.ZOMBIE_AMBIENT,
            SoundEvents.SKELETON_AMBIENT,
            SoundEvents.ENDERMAN_STARE);

    /** Action-bar whispers at low sanity. */
    private static final String[] WHISPERS = {
            "Don't look behind you.",
            "It's still counting.",
            "Someone moved your things.",
            "You weren't alone.",
            "You've been here before.",
            "Stay where the light is.",
            "It knows where you sleep.",
            "Did you hear that?",
            "Someone is breathing.",
            "You left something behind.",
            "It's getting closer.",
            "Don't trust the quiet.",
    };

    /**
     * Copies the triggering player's deadline to everyone who received the effect, so their own
     * ticks don't fire it again straight after.
     */
    private static void setAll(Map<UUID, Long> map, List<ServerPlayer> players, long value) {
        for (ServerPlayer p : players) map.put(p.getUUID(), value);
    }

    /**
     * sanity drives the sleep lock and the dark. evSan drives the pooled sound, static and whisper
     * effects. stage picks the Loom chance. now is game time in ticks.
     */
    public static void tick(ServerLevel level, ServerPlayer player,
                            double sanity, double evSan, int stage, long now) {
        UUID id = player.getUUID();
        List<ServerPlayer> others = Shared.others(level, player);

        // Asleep, the world reaches for you — rolled once per sleep, on the first
        // tick seen asleep.
        if (player.isSleeping()) {
            // add() is checked first, so the roll is used up even when the cooldown or the chance
            // then fails. The stage is clamped into 0..3, so stage 7 uses 25%.
            if (SLEEP_ROLLED.add(id) && now >= NEXT_LOOM.getOrDefault(id, 0L)
                    && level.random.nextInt(100) < LOOM_CHANCE[Math.max(0, Math.min(3, stage))]) {
                // The cooldown starts only if a Loom actually spawned. A failed spawn can't retry
                // until the player wakes and sleeps again.
                if (RandomEvents.spawnLoom(level, player)) {
                    // Once per player per few days, not every drained night.
                    NEXT_LOOM.put(id, now + 48000 + level.random.nextInt(96000));
                    // Every other sleeping player gets one too.
                    for (ServerPlayer sleeper : others) {
                        // Other sleepers get a Loom with no roll or cooldown of their own.
                        if (sleeper.isSleeping()) RandomEvents.spawnLoom(level, sleeper);
                    }
                }
            }
        } else {
            SLEEP_ROLLED.remove(id);
        }
        // This runs after the Loom roll, so a player woken here may still have had a Loom spawn on
        // this tick.
        if (player.isSleeping() && sanity <= SLEEP_LOCK) {
            player.stopSleepInBed(true, true);
            sleepRefusal(player);
        }

        // Auditory hallucinations — pooled. Cooldowns go through Dread.cool.
        if (evSan <= 60) {
            // The thresholds nest: static at 75, sounds at 60, whispers at 50. Receivers get the
            // effect whatever their own sanity.
            Long next = NEXT_SOUND.get(id);
            if (next == null) {
                // The first tick below the threshold only schedules, 4000..9999 ticks ahead, and
                // nothing plays yet.
                NEXT_SOUND.put(id, now + 4000 + level.random.nextInt(6000));
            } else if (now >= next) {
                hallucinate(level, player);
                for (ServerPlayer o : others) hallucinate(level, o);
                // Dread.cool must return a positive value that fits in an int, or nextInt throws.
                // For example, base 6000 gives a deadline of now+6000..now+11999.
                long base = Dread.cool(level, evSan <= 30 ? 6_000 : 9_000);
                long value = now + base + level.random.nextInt((int) base);
                NEXT_SOUND.put(id, value);
                setAll(NEXT_SOUND, others, value);
            }
        }

        // The static: no message, no text — your headphones take a hit for a
        // half-beat. Startling, never repeatable fast.
        if (evSan <= 75) {
            Long next = NEXT_STATIC.get(id);
            if (next == null) {
                // The first static is scheduled 6000..13999 ticks ahead.
                NEXT_STATIC.put(id, now + 6000 + level.random.nextInt(8000));
            } else if (now >= next) {
                staticBurst(player);
                for (ServerPlayer o : others) staticBurst(o);
                // Dread.cool(18000) plus 0..13999 ticks of spread.
                long value = now + Dread.cool(level, 18_000) + level.random.nextInt(14_000);
                NEXT_STATIC.put(id, value);
                setAll(NEXT_STATIC, others, value);
            }
        }

        if (evSan <= 50) {
            Long next = NEXT_WHISPER.get(id);
            if (next == null) {
                // The first whisper is scheduled 1500..4499 ticks ahead.
                NEXT_WHISPER.put(id, now + 1500 + level.random.nextInt(3000));
            } else if (now >= next) {
                whisper(level, player);
                for (ServerPlayer o : others) whisper(level, o);
                long value = now + Dread.cool(level, 3_600) + level.random.nextInt(6_000);
                NEXT_WHISPER.put(id, value);
                setAll(NEXT_WHISPER, others, value);
            }
        }

        // The blackout: a half-beat of blindness and static for everyone, from
        // stage 1 on; much likelier at night.
        if (stage >= 1 && now >= NEXT_FLICKER.getOrDefault(id, 0L)
                && level.random.nextInt(Dread.night(level) ? 300 : 700) == 0) {
            // 12000..19999 ticks. The chance is 1 in 300 per tick at night and 1 in 700 otherwise,
            // and only while off cooldown.
            long value = now + 12_000 + level.random.nextInt(8_000);
            // Includes the triggering player. Each player gets 10 ticks of blindness, half a
            // second.
            for (ServerPlayer p : players(player, others)) {
                blind(p, 10);
                Cues.play(p, ModSounds.STATIC, 0.4f);
                NEXT_FLICKER.put(p.getUUID(), value);
            }
        }

        // The dark: only at very low sanity, and only for this player.
        if (sanity <= 20 && now >= NEXT_DARK.getOrDefault(id, 0L)
                && level.random.nextInt(60) == 0) {
            darken(player);
            NEXT_DARK.put(id, now + 2400 + level.random.nextInt(2400));
        }
    }

    /**
     * A fresh list with the source first, so the caller's others list is left unchanged.
     */
    private static List<ServerPlayer> players(ServerPlayer first, List<ServerPlayer> others) {
        List<ServerPlayer> all = new ArrayList<>();
        all.add(first);
        all.addAll(others);
        return all;
    }

    /**
     * A random matching block nearby, or null: anchors a sound where you could
     * plausibly be hearing it from, so it lands as presence, not a centered overlay.
     */
    public static BlockPos findNear(ServerLevel level, BlockPos center, int radius,
                                    Predicate<BlockState> test) {
        // Scans a box of (2r+1) x 9 x (2r+1) blocks. At radius 16 that is 33*9*33 = 9801 reads,
        // and hallucinate makes three such scans.
        List<BlockPos> found = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-radius, -4, -radius),
                center.offset(radius, 4, radius))) {
            BlockState s = level.getBlockState(p);
            // betweenClosed reuses one mutable position, so each stored match must be copied with
            // immutable(). Air never reaches the predicate.
            if (!s.isAir() && test.test(s)) found.add(p.immutable());
        }
        return found.isEmpty() ? null : found.get(level.random.nextInt(found.size()));
    }

    /** A sound cue; anchored ones play from an actual block. */
    private record Option(SoundEvent sound, BlockPos at) {
    }

    /** Plays a fake sound to this player only, from a nearby block or from behind them. */
    public static void hallucinate(ServerLevel level, ServerPlayer player) {
        List<Option> pool = new ArrayList<>();
        for (SoundEvent s : ANYWHERE) pool.add(new Option(s, null));

        // Anchored options: the door that isn't moving, the chest opening itself.
        BlockPos here = player.blockPosition();
        // A door adds three entries, so a nearby door makes door sounds three times as likely as a
        // single chest entry.
        BlockPos door = findNear(level, here, 16, s -> s.is(BlockTags.WOODEN_DOORS));
        if (door != null) {
            pool.add(new Option(SoundEvents.WOODEN_DOOR_CLOSE, door));
            pool.add(new Option(SoundEvents.WOODEN_DOOR_OPEN, door));
            pool.add(new Option(SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR, door));
        }
        BlockPos chest = findNear(level, here, 16,
                s -> s.is(Blocks.CHEST) || s.is(Blocks.BARREL));
        if (chest != null) pool.add(new Option(SoundEvents.CHEST_OPEN, chest));
        BlockPos glass = findNear(level, here, 16, s -> s.is(Blocks.GLASS)
                || s.is(Blocks.GLASS_PANE)
                || s.getBlock() instanceof StainedGlassBlock
                || s.getBlock() instanceof StainedGlassPaneBlock);
        if (glass != null) pool.add(new Option(SoundEvents.GLASS_BREAK, glass));

        Option pick = pool.get(level.random.nextInt(pool.size()));
        double x, y, z;
        if (pick.at() != null) {
            // The block's center.
            x = pick.at().getX() + 0.5;
            y = pick.at().getY() + 0.5;
            z = pick.at().getZ() + 0.5;
        } else {
            // BEHIND: opposite the facing, ±50° of arc, 5..14 blocks out.
            double yaw = Math.toRadians(player.getYRot() + 180
                    + (level.random.nextDouble() - 0.5) * 100);
            // 5 up to but not including 14 blocks.
            double dist = 5 + level.random.nextDouble() * 9;
            x = player.getX() - Math.sin(yaw) * dist;
            // Played at foot height.
            y = player.getY();
            z = player.getZ() + Math.cos(yaw) * dist;
        }
        // Full volume, slightly varied pitch.
        playPrivate(level, player, pick.sound(), x, y, z,
                1.0f, 0.8f + level.random.nextFloat() * 0.3f);
    }

    /** Hidden blindness for the given number of ticks. */
    public static void blind(ServerPlayer player, int ticks) {
        // Not ambient, no particles, no HUD icon, so the cause stays hidden.
        player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, ticks, 0, false, false, false));
    }

    /** Three seconds of hidden slowness. */
    public static void slow(ServerPlayer player) {
        // 60 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0, false, false, false));
    }

    /** Sends a sound to ONE player at an arbitrary position. */
    public static void playPrivate(ServerLevel level, ServerPlayer player, SoundEvent sound,
                                   double x, double y, double z, float volume, float pitch) {
        // Sent on this player's connection only, so nobody else hears it. The AMBIENT source means
        // the ambient volume slider scales it.
        player.connection.send(new ClientboundSoundPacket(
                BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), SoundSource.AMBIENT,
                x, y, z, volume, pitch, level.random.nextLong()));
    }

    /** Underground the dark talks back: voices in the stone. */
    private static final String[] CAVE_WHISPERS = {
            "It's closer down here.", "Turn back.", "You went too deep.",
            "Something is digging.", "The walls are listening.", "No one will hear you.",
            "It knows the way down.", "The stone remembers.", "Something is breathing in the dark.",
    };

    public static void caveWhisper(ServerLevel level, ServerPlayer player) {
        // true puts the line on the action bar instead of in chat.
        player.displayClientMessage(Component.literal(
                CAVE_WHISPERS[level.random.nextInt(CAVE_WHISPERS.length)])
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
    }

    /** The guilt line, quiet and private, after killing something harmless. */
    public static void guiltWhisper(ServerPlayer player) {
        player.displayClientMessage(Component.literal("They didn't do anything.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
    }

    /** A half-beat of radio static: pure dread, nothing to read, nothing to trust. */
    public static void staticBurst(ServerPlayer player) {
        Cues.play(player, ModSounds.STATIC, 0.7f);
    }

    public static void whisper(ServerLevel level, ServerPlayer player) {
        String line = WHISPERS[level.random.nextInt(WHISPERS.length)];
        player.displayClientMessage(Component.literal(line)
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
    }

    /** Eight seconds of hidden Darkness. */
    public static void darken(ServerPlayer player) {
        // 160 ticks.
        player.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 160, 0, false, false, false));
    }

    /** The sleep refusal message. */
    private static void sleepRefusal(ServerPlayer player) {
        player.displayClientMessage(Component.literal("You can't close your eyes.")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC), true);
    }

    /** Refuses using a bed in the Overworld at night when sanity is too low. */
    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only ServerPlayer passes, so the refusal runs on the server side alone.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Level level = event.getLevel();
        // Beds in other dimensions or in daytime are left to normal handling.
        if (level.dimension() != Level.OVERWORLD || level.isDay()) return;
        if (!(level.getBlockState(event.getPos()).getBlock() instanceof BedBlock)) return;
        // At or below SLEEP_LOCK is refused, matching the <= in tick.
        if (player.getData(ModAttachments.SANITY) > SLEEP_LOCK) return;
        event.setCanceled(true);
        // Cancelling alone leaves no result. FAIL marks the click as refused, so the bed does
        // nothing.
        event.setCancellationResult(InteractionResult.FAIL);
        sleepRefusal(player);
    }
}
