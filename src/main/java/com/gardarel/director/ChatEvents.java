/*
 * Answers player chat with delayed, anonymous gray "<???>" lines, and grants chat-related
 * advancements. Each chat line passes through a fixed order of gates: the creeper advancement
 * check, the opening grace period, the player's quiet day, and a per-player cooldown. Only then is
 * it matched, first against "herobrine" and then against RULES in list order. Replies are never
 * sent at once: they are queued through Scheduler and broadcast to every player. The herobrine
 * path plays a timed sequence of fake join and leave messages.
 */
package com.gardarel.director;

import com.gardarel.world.StalkerData;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.ServerChatEvent;

@EventBusSubscriber(modid = "lost_memory")
public final class ChatEvents {
    private ChatEvents() {}

    /**
     * chance is compared against nextDouble(), which is in [0, 1), so a chance of 1.0 always
     * replies and 0.5 replies about half the time.
     */
    private record Rule(List<String> keys, List<String> replies, double chance) {}

    /** Order matters — the first key found in the chat line wins. */
    private static final List<Rule> RULES = List.of(
        new Rule(List.of("shadow", "stalker"), List.of("Always around.", "A memory.", "Don't say that."), 1.0),
        new Rule(List.of("entity 303", "entity303", "entity_303"),
            List.of("A ghost.", "A legend.", "He never left.", "Gone, but not erased."), 1.0),
        new Rule(List.of("integrity"), List.of("A monster.", "A glitch.", "A mistake.", "Not what he was meant to be."), 1.0),
        new Rule(List.of("null"), List.of("Nothing.", "Everything.", "Don't say that either."), 0.9),
        new Rule(List.of("notch"), List.of("He built this place.", "He doesn't answer anymore."), 0.9),
        new Rule(List.of("steve"), List.of("Which one?", "Not him."), 0.8),
        new Rule(List.of("nether"), List.of("Don't go back there.", "It remembers you."), 0.8),
        new Rule(List.of("who are you", "who is this", "who's there", "whos there"), List.of("You know me.", "I know you.", "Look behind you."), 0.8),
        new Rule(List.of("where are you", "where r u"), List.of("Closer than you think.", "Right here.", "Behind the trees."), 0.8),
        new Rule(List.of("help", "somebody", "anyone there"), List.of("No one is coming.", "No one can hear you.", "I'm here."), 0.7),
        new Rule(List.of("hello", "hi guys", "hey"), List.of("Hello, %n.", "I've been waiting.", "You came back."), 0.5),
        new Rule(List.of("go away", "leave me alone", "stop it", "stop following"), List.of("I can't.", "I was here first.", "You brought me."), 0.8),
        new Rule(List.of("lost memory", "memories of the lost", "this mod"), List.of("You remember?", "Not yet.", "Keep looking."), 0.8),
        new Rule(List.of("sanity", "going crazy", "losing my mind"), List.of("Yours is slipping.", "It was never yours.", "Keep counting."), 0.8),
        new Rule(List.of("sorry"), List.of("It's too late.", "Say it to the grave."), 0.7),
        new Rule(List.of("scared", "afraid", "creepy"), List.of("Good.", "You should be."), 0.8),
        new Rule(List.of("alone"), List.of("You were never alone.", "Not anymore."), 0.8),
        new Rule(List.of("door"), List.of("Lock it. It won't help.", "Which one?"), 0.5),
        new Rule(List.of("run"), List.of("It's faster.", "Where to?"), 0.6),
        new Rule(List.of("why"), List.of("You know why.", "Ask the grave."), 0.4),
        new Rule(List.of("bed", "sleep"), List.of("Don't sleep.", "Not tonight.", "It's not safe."), 0.6),
        new Rule(List.of("night"), List.of("It's coming.", "It's already here."), 0.5),
        new Rule(List.of("monster"), List.of("Look closer.", "You're looking at one."), 0.6),
        new Rule(List.of("diamond", "diamonds"), List.of("Not yours.", "Keep digging."), 0.5),
        new Rule(List.of("creeper"), List.of("Aw man.", "Not the worst thing here."), 0.5),
        new Rule(List.of("die", "dead", "dying"), List.of("Not yet.", "Soon."), 0.6)
    );

    /**
     * One of these is picked uniformly for the first line of the herobrine sequence.
     */
    private static final String[] HEROBRINE_REPLIES = {"Him.", "A legend.", "Always watching."};

    /**
     * Maps each player to the earliest game tick at which they may get another reply. A player
     * with no entry defaults to 0, so their first message is never held back.
     */
    private static final Map<UUID, Long> NEXT = new HashMap<>();

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        if (!(player.level() instanceof ServerLevel level)) return;

        // Whatever else happens, talking about creepers pops the joke achievement.
        if (Pattern.compile("\\bcreeper\\b")
                .matcher(event.getRawText().toLowerCase(Locale.ROOT)).find()) {
            Advancements.grant(player, "aw_man");
        }

        // Per Dread.grace, nothing past this point runs before day time 11000 unless StalkerData
        // has a stage override.
        if (Dread.grace(level, StalkerData.get(level))) return;
        // Quiet day: no replies at all.
        if (DayPlan.get(level, player).quiet) return;
        long now = level.getGameTime();
        UUID id = player.getUUID();
        // The cooldown is written only when a reply is actually scheduled, so a failed chance roll
        // leaves the player free to trigger again on the next line.
        if (now < NEXT.getOrDefault(id, 0L)) return;

        String text = event.getRawText().toLowerCase(Locale.ROOT);
        // This is a plain substring test with no word boundaries, so "herobrine's" also matches.
        // It runs before RULES, so a line that also contains a rule key still takes this path.
        if (text.contains("herobrine")) {
            // 1200 ticks is about a minute at 20 ticks per second, three times the 400-tick
            // cooldown used for ordinary rules.
            NEXT.put(id, now + 1200L);
            Advancements.grant(player, "chat");
            herobrine(level, player);
            return;
        }

        for (Rule rule : RULES) {
            for (String key : rule.keys()) {
                // Keys are quoted and wrapped in word boundaries, so "hi guys" cannot match inside
                // "this guy", and "run" does not match "running".
                if (!Pattern.compile("\\b" + Pattern.quote(key) + "\\b").matcher(text).find()) continue;
                if (level.random.nextDouble() < rule.chance()) {
                    NEXT.put(id, now + 400L);
                    Advancements.grant(player, "chat");
                    // %n becomes the speaker's name, for example "Hello, %n." turns into "Hello,
                    // Alex." when Alex is the speaker.
                    String reply = rule.replies().get(level.random.nextInt(rule.replies().size()))
                        .replace("%n", player.getName().getString());
                    MinecraftServer server = level.getServer();
                    // The delay is 40 to 99 ticks, so the reply lands roughly 2 to 5 seconds after
                    // the message.
                    Scheduler.after(server, 40 + level.random.nextInt(60), () ->
                        server.getPlayerList().broadcastSystemMessage(
                            Component.literal("<???> " + reply).withStyle(ChatFormatting.GRAY), false));
                }
                // The search stops at the first matching key even when the roll fails. For
                // example, "why is there a monster" hits the "why" rule first, at 0.4; if that
                // roll misses, the later "monster" rule is never tried.
                return;
            }
        }
    }

    /**
     * The herobrine trigger tells a little story instead of a wall of text:
     * a name, doubt, maybe a shape in the distance, and a quiet disconnect.
     */
    private static void herobrine(ServerLevel level, ServerPlayer player) {
        MinecraftServer server = level.getServer();
        String reply = HEROBRINE_REPLIES[level.random.nextInt(HEROBRINE_REPLIES.length)];
        // A roll of 0 to 34 out of 100 gives a 35% chance of a visible spawn.
        boolean appears = level.random.nextInt(100) < 35;

        Scheduler.after(server, 50, () -> server.getPlayerList().broadcastSystemMessage(
            Component.literal("<???> " + reply).withStyle(ChatFormatting.GRAY), false));
        // This uses the vanilla join translation key, so the message reads like a real player
        // joining.
        Scheduler.after(server, 170, () -> server.getPlayerList().broadcastSystemMessage(
            Component.translatable("multiplayer.player.joined", Component.literal("Herobrine"))
                .withStyle(ChatFormatting.YELLOW), false));
        if (appears) {
            Scheduler.after(server, 330, () -> RandomEvents.spawnHerobrine(level, player));
        }
        // appears is rolled once before anything is scheduled, so the leave message always comes
        // after the spawn at tick 330 when there is one, and earlier, at 560, when there is not.
        Scheduler.after(server, appears ? 950 : 560, () -> server.getPlayerList().broadcastSystemMessage(
            Component.translatable("multiplayer.player.left", Component.literal("Herobrine"))
                .withStyle(ChatFormatting.YELLOW), false));
    }
}
