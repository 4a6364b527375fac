/*
 * Registers a `/gardarel` debug command tree, open only to sources with permission level 2, whose
 * subcommands trigger the director's events, world state and sanity effects on demand. Each
 * subcommand handler reads its arguments, makes one call into a director class or the level's
 * `StalkerData`, and reports through `say`. A handler returns 1 when the call succeeded and 0 when
 * it found nothing to do, so the command result shows whether anything happened. The per-level
 * `StalkerData` (stage override, known homes) and the static `WorldEvents.forcedFog` are changed
 * here and read elsewhere, so these changes persist after the command ends. The `haunt` and
 * `effect` subcommands are routed to the private helpers at the bottom.
 */
package com.gardarel.command;

import com.gardarel.director.CaveEvents;
import com.gardarel.director.DayPlan;
import com.gardarel.director.Dread;
import com.gardarel.director.HomeHaunter;
import com.gardarel.director.RandomEvents;
import com.gardarel.director.SanityDirector;
import com.gardarel.director.SanityEffects;
import com.gardarel.director.StareEvent;
import com.gardarel.director.StructureEvents;
import com.gardarel.director.WorldEvents;
import com.gardarel.registry.ModAttachments;
import com.gardarel.world.StalkerData;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

// /gardarel stage <-1..3>  force the escalation stage (-1 = back to auto)
// /gardarel sanity <0-100>
// /gardarel sighting      face him now, right here, at the current stage
// /gardarel home          mark your current spot as the one he knows
// /gardarel haunt [kind]  run a home haunter on the nearest known home
@EventBusSubscriber(modid = "lost_memory")
public class DebugCommands {
    /**
     * Runs once for each command registration event, so the whole tree is rebuilt from scratch
     * each time the dispatcher is repopulated.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The permission check sits on the root literal, so every subcommand below inherits it and
        // none repeats it.
        event.getDispatcher().register(Commands.literal("gardarel")
                .requires(src -> src.hasPermission(2))
                .then(Commands.literal("stage")
                        .then(Commands.argument("value", IntegerArgumentType.integer(-1, 3))
                                .executes(ctx -> {
                                    int v = IntegerArgumentType.getInteger(ctx, "value");
                                    // The override goes into the `StalkerData` of the level the
                                    // command source is in. Brigadier has already limited the
                                    // value to -1..3, and a negative value is how the override is
                                    // removed.
                                    StalkerData.get(ctx.getSource().getLevel()).setStageOverride(v);
                                    say(ctx.getSource(), () -> Component.literal(
                                            v < 0 ? "Stage override cleared (days decide)" : "Stage forced to " + v), false);
                                    return 1;
                                })))
                .then(Commands.literal("sanity")
                        .then(Commands.argument("value", IntegerArgumentType.integer(0, 100))
                                .executes(ctx -> {
                                    // `getPlayerOrException` makes this, and every subcommand that
                                    // uses it, fail with a syntax error when run from the console
                                    // or a command block, because those sources have no player.
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    int v = IntegerArgumentType.getInteger(ctx, "value");
                                    // The cast turns the int into a double before boxing, so the
                                    // attachment receives a `Double` rather than an `Integer`.
                                    p.setData(ModAttachments.SANITY, (double) v);
                                    say(ctx.getSource(), () -> Component.literal("Sanity set to " + v), false);
                                    return 1;
                                })))
                .then(Commands.literal("sighting").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    ServerLevel level = p.serverLevel();
                    // The day index is the day time divided by 24000 ticks per day. For example,
                    // day time 50000 gives day 2. `Math.max` raises a stage 0 or -1 result to 1,
                    // so a forced sighting always uses a stage of at least 1.
                    int stage = Math.max(1, StalkerData.get(level).effectiveStage(level.getDayTime() / 24000L));
                    boolean ok = SanityDirector.spawnSighting(level, p, stage);
                    say(ctx.getSource(), () -> Component.literal(ok
                            ? "Sighting placed (stage " + stage + ")"
                            : "No valid spot found, try again"), false);
                    // The returned integer becomes the command's result, so a failed placement
                    // yields 0 even though feedback was already sent.
                    return ok ? 1 : 0;
                }))
                .then(Commands.literal("home").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    ServerLevel level = p.serverLevel();
                    // Recorded as found 6000 ticks ago.
                    boolean added = StalkerData.get(level)
                            .addHomeIfNew(p.blockPosition(), level.getGameTime() - 6000L);
                    say(ctx.getSource(), () -> Component.literal(
                            added ? "Home marked here" : "A home is already known within 24 blocks"), false);
                    return added ? 1 : 0;
                }))
                .then(Commands.literal("haunt")
                        // No kind: the haunter picks one for the current stage.
                        .executes(ctx -> haunt(ctx.getSource(), null))
                        .then(Commands.argument("kind", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        kindNames(), b))
                                .executes(ctx -> haunt(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "kind")))))
                .then(Commands.literal("chase").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // A false result covers both failure cases named in the message, so the caller
                    // cannot tell them apart.
                    boolean ok = RandomEvents.spawnChase(p.serverLevel(), p);
                    say(ctx.getSource(), () -> Component.literal(ok
                            ? "A shadow is running at you"
                            : "No valid spot found, or a shadow is already near"), false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.literal("cave")
                        .then(Commands.argument("what", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        List.of("dig", "watch", "runner", "sign", "torch", "sound", "whisper"), b))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    String what = StringArgumentType.getString(ctx, "what");
                                    // `force` returns a description of what happened or null when
                                    // nothing did. The null branch lists the placement conditions
                                    // and the accepted options, because an unknown word is also
                                    // reported as null.
                                    String r = CaveEvents.force(what, p.serverLevel(), p);
                                    say(ctx.getSource(), () -> Component.literal(
                                            r != null ? "Cave: " + r
                                                    : "Could not happen here (dig needs 16+ blocks of solid natural rock in one direction; watch/runner need a straight open tunnel 12+ blocks long; torch needs a torch within 10 blocks). Options: dig, watch, runner, sign, torch, sound, whisper"), false);
                                    return r != null ? 1 : 0;
                                })))
                .then(Commands.literal("stare").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // `n` is the number of mobs that were made to stare, and zero means the event
                    // did not start.
                    int n = StareEvent.start(p.serverLevel(), p, 1);
                    say(ctx.getSource(), () -> Component.literal(n > 0
                            ? n + " mobs are staring for 35 seconds"
                            : "Did not start (no mobs within 100 blocks, or it is already running)"), false);
                    return n > 0 ? 1 : 0;
                }))
                // Force any structure.
                .then(Commands.literal("structure")
                        .then(Commands.argument("kind", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        StructureEvents
                                                .names(c.getSource().getLevel()), b))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    // A null result means nothing was built. The failure message
                                    // then asks `StructureEvents` for the valid names of the
                                    // player's level, the same list that the suggestions use.
                                    String r = StructureEvents.place(
                                            StringArgumentType.getString(ctx, "kind"),
                                            p.serverLevel(), p, true);
                                    say(ctx.getSource(), () -> Component.literal(r != null
                                            ? "Built " + r
                                            : "Could not place it here (needs flat, open, natural ground 14-24 blocks ahead). Options: "
                                            + String.join(", ", StructureEvents
                                            .names(p.serverLevel()))), false);
                                    return r != null ? 1 : 0;
                                })))
                .then(Commands.literal("herobrine").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    boolean ok = RandomEvents.spawnHerobrine(p.serverLevel(), p);
                    say(ctx.getSource(), () -> Component.literal(ok
                            ? "He is standing behind you somewhere"
                            : "No open ground behind you, or a shadow is already near"), false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.literal("fog")
                        .then(Commands.literal("on").executes(ctx -> {
                            // `forcedFog` is a static nullable Boolean with three states: true
                            // forces fog, false suppresses it, and null gives control back to the
                            // normal rule. The setting is shared by every level and player.
                            WorldEvents.forcedFog = true;
                            say(ctx.getSource(), () -> Component.literal(
                                    "Fog forced ON (clients ease it in over about 15 seconds)"), false);
                            return 1;
                        }))
                        .then(Commands.literal("off").executes(ctx -> {
                            WorldEvents.forcedFog = false;
                            say(ctx.getSource(), () -> Component.literal("Fog forced OFF"), false);
                            return 1;
                        }))
                        .then(Commands.literal("auto").executes(ctx -> {
                            WorldEvents.forcedFog = null;
                            say(ctx.getSource(), () -> Component.literal("Fog back to normal (foggy days only)"), false);
                            return 1;
                        })))
                // The false-night sequence in the overworld, starting at tick 17500.
                .then(Commands.literal("falsenight").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // The sequence always targets the overworld, even when the player is in
                    // another dimension.
                    WorldEvents.startFalseNight(p.serverLevel().getServer().overworld(), 17500L);
                    say(ctx.getSource(), () -> Component.literal(
                            "False night started: the sky is night for about 5500 ticks, then the moon sets, the screen fades, and a normal night begins"), false);
                    return 1;
                }))
                // Tonight's plan: intensity, guaranteed events, quiet flag.
                .then(Commands.literal("plan").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    DayPlan.Plan plan =
                            DayPlan.get(p.serverLevel(), p);
                    // A plan with cycle 0 reports grace before anything else, so the quiet flag
                    // and intensity are shown only from cycle 1 on. Intensity is printed with two
                    // decimals, so 0.456 shows as 0.46, using the default locale's decimal
                    // separator.
                    say(ctx.getSource(), () -> Component.literal("Cycle " + plan.cycle + (plan.cycle == 0
                            ? " (grace, quiet until dusk)"
                            : (plan.quiet
                            ? ": QUIET (ordinary Minecraft)"
                            : ": intensity " + String.format("%.2f", plan.intensity)
                            + ", guaranteed events " + plan.forceAt.length
                            + " (" + plan.fired + " done)"))), false);
                    return 1;
                }))
                // Force one event for the current stage.
                .then(Commands.literal("forceevent").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    ServerLevel level = p.serverLevel();
                    // The stage here comes from `Dread.stage`, not from the `effectiveStage` call
                    // that `sighting` and `haunt` use, so the result may differ from theirs.
                    int stage = Dread.stage(level, StalkerData.get(level));
                    // `forceOne` gives back no result, so this subcommand always reports success
                    // and returns 1.
                    DayPlan.forceOne(level, p, stage, level.getGameTime());
                    say(ctx.getSource(), () -> Component.literal("Forced an event for this situation"), false);
                    return 1;
                }))
                .then(Commands.literal("treepeek").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    boolean ok = RandomEvents.spawnTreePeek(p.serverLevel(), p);
                    say(ctx.getSource(), () -> Component.literal(ok
                            ? "A shadow is behind a tree"
                            : "No tree trunk 9-24 blocks away with room, or a shadow is already near"), false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.literal("windowpeek").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    boolean ok = RandomEvents.spawnWindowPeek(p.serverLevel(), p);
                    say(ctx.getSource(), () -> Component.literal(ok
                            ? "A shadow is outside a window"
                            : "No glass window within 8 blocks with room outside, or a shadow is already near"), false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.literal("bedside").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    boolean ok = RandomEvents.spawnLoom(p.serverLevel(), p);
                    say(ctx.getSource(), () -> Component.literal(ok
                            ? "A shadow stands beside you (stays 20s if you are not in bed)"
                            : "No room, or a shadow is already near"), false);
                    return ok ? 1 : 0;
                }))
                .then(Commands.literal("message").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // This subcommand sends no feedback of its own, because the chat message it
                    // triggers is the visible result.
                    RandomEvents.chatMessage(p.serverLevel(), p);
                    return 1;
                }))
                // Fire a single effect on demand.
                .then(Commands.literal("effect")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                                        List.of("whisper", "sound", "darkness", "blind", "static", "pocket"), b))
                                .executes(ctx -> effect(ctx.getSource(), StringArgumentType.getString(ctx, "name"))))));
    }

    // Feedback goes only to creative players and non-player sources.
    private static void say(CommandSourceStack src, Supplier<Component> msg, boolean log) {
        // A survival or adventure player gets no feedback, even on success, while creative
        // players, the console and command blocks do. Every `say` call here passes `log` as false,
        // so messages are not broadcast to other operators.
        if (src.getEntity() instanceof ServerPlayer p && !p.isCreative()) return;
        src.sendSuccess(msg, log);
    }

    /**
     * Builds a new list of kind ids in enum declaration order on each call. The list serves both
     * as tab suggestions and as the options shown after an unknown kind.
     */
    private static List<String> kindNames() {
        List<String> names = new ArrayList<>();
        for (HomeHaunter.Kind k : HomeHaunter.Kind.values()) names.add(k.id());
        return names;
    }

    /**
     * Finds the known home nearest the player, then runs either a stage-chosen haunt or the named
     * kind there, and returns 1 only when `HomeHaunter` produced a result.
     */
    private static int haunt(CommandSourceStack src, String kindId) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        ServerLevel level = p.serverLevel();
        StalkerData data = StalkerData.get(level);
        // Use the nearest known home.
        StalkerData.Home nearest = null;
        // Squared distance keeps the same ordering as real distance and avoids a square root. The
        // strict `<` keeps the first home when two are equally close, for example two homes both
        // at squared distance 100.
        double best = Double.MAX_VALUE;
        for (StalkerData.Home h : data.homes()) {
            double d = h.pos.distSqr(p.blockPosition());
            if (d < best) { best = d; nearest = h; }
        }
        // `nearest` stays null only when `homes()` yielded no entries.
        if (nearest == null) {
            say(src, () -> Component.literal("No homes known. Use /gardarel home first"), false);
            return 0;
        }
        // Lambdas can capture only effectively final locals. `nearest` is reassigned in the loop,
        // so it is copied into a final variable before the message lambda uses it.
        final StalkerData.Home home = nearest;
        HomeHaunter.Result result;
        if (kindId == null) {
            // Any negative stage, such as the -1 override value, is raised to 0 before being
            // passed to the haunter.
            int stage = Math.max(0, data.effectiveStage(level.getDayTime() / 24000L));
            result = HomeHaunter.run(level, p, home, level.getGameTime(), stage, null);
        } else {
            // An id that matches no kind gives null, which leads to the options message and a
            // result of 0 without touching the home.
            HomeHaunter.Kind kind = HomeHaunter.Kind.byId(kindId);
            if (kind == null) {
                say(src, () -> Component.literal("Unknown kind. Options: "
                        + String.join(", ", kindNames())), false);
                return 0;
            }
            // `runSpecific` takes no stage, so a named kind runs whatever the current escalation
            // stage is.
            result = HomeHaunter.runSpecific(level, p, home, level.getGameTime(), kind);
        }
        // The final copy serves the same purpose as `home` above, because `result` is assigned in
        // two branches.
        final HomeHaunter.Result r = result;
        say(src, () -> Component.literal(r != null
                        ? "Haunt: " + r.detail() + " (home is at "
                        + home.pos.getX() + " " + home.pos.getY() + " " + home.pos.getZ() + ")"
                        : "Nothing could happen (nothing suitable near the home, or the area is not loaded)"),
                false);
        return r != null ? 1 : 0;
    }

    /**
     * Each recognised name calls one effect and then falls through to the shared success message.
     * An unrecognised name returns 0 from inside the default branch, before that message.
     */
    private static int effect(CommandSourceStack src, String name) throws CommandSyntaxException {
        ServerPlayer p = src.getPlayerOrException();
        ServerLevel level = p.serverLevel();
        switch (name) {
            case "whisper" -> SanityEffects.whisper(level, p);
            case "sound" -> SanityEffects.hallucinate(level, p);
            case "darkness" -> SanityEffects.darken(p);
            case "blind" -> SanityEffects.blind(p, 60);
            case "static" -> SanityEffects.staticBurst(p);
            case "pocket" -> RandomEvents.pocketNote(level, p);
            // This branch also catches a correctly spelled name in the wrong case, because the
            // switch matches strings exactly.
            default -> {
                say(src, () -> Component.literal("Options: whisper, sound, darkness, blind, static, pocket"), false);
                return 0;
            }
        }
        say(src, () -> Component.literal("Effect: " + name), false);
        return 1;
    }
}
