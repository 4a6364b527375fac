/*
 * Runs a game server and client in one process and drives them from text lines. The constructor
 * starts the server, building the world first only when the folder has no level.dat, and logs in
 * one player with the client attached. main feeds each input line to play. Lines starting with "/"
 * go to the command handler and the rest go to act, which maps the first word to a game action and
 * posts the matching mod event by hand where it does. After every line the client's queued tasks
 * run, and drain prints only what arrived since the last call, tracked per player in shown and for
 * client sounds in soundsShown.
 */
package example;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.suggestion.Suggestion;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The game's part, on the stand-in: builds a small world, loads the mod as the game would, logs in one
 * op player in creative mode, then plays the lines read from standard input and prints what the player
 * sees and hears, each command's result, and what each client frame draws.
 */
public final class Example {
    private final Path worldDir;
    private final String name;
    private final long seed;
    private final Minecraft client = new Minecraft();
    private MinecraftServer server;
    private ServerPlayer player;
    /**
     * Maps each player's UUID to how many of that player's received lines were already printed. A
     * restart clears it so the new server's players are printed from their first line.
     */
    private final Map<UUID, Integer> shown = new HashMap<>();
    /**
     * Count of client sounds already printed. It is not reset on restart; drain clamps it with
     * Math.min, so a shorter list after a restart does not throw.
     */
    private int soundsShown;

    public Example(Path worldDir, String name, long seed) {
        this.worldDir = worldDir;
        this.name = name;
        this.seed = seed;
        // The first start passes true and sets creative mode; restart passes false and leaves the
        // game mode as loaded.
        start(true);
    }

    public static void main(String[] args) throws IOException {
        // With no folder argument a new temporary folder is used, so a world is built. An existing
        // folder that holds level.dat is reused as it stands. The seed defaults to 12345.
        Path dir = args.length > 0 ? Path.of(args[0]) : Files.createTempDirectory("lost_memory_world");
        Example game = new Example(dir, "Dev", args.length > 1 ? Long.parseLong(args[1]) : 12345L);
        System.out.println("world folder " + dir + "; player " + game.name + " at " + game.player.blockPosition());
        // Prints what the login produced before any input is read.
        System.out.print(game.drain());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines and lines starting with "#" are skipped without being echoed.
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            System.out.print(game.play(line));
        }
        game.server.stopServer();
    }

    public MinecraftServer server() { return server; }
    public ServerPlayer player() { return player; }
    public ServerLevel level() { return server.overworld(); }
    public Minecraft client() { return client; }

    private void start(boolean fresh) {
        // Decided before the server is created. The world is built only for a folder without
        // level.dat, so a restart or a reused folder keeps its edits.
        boolean newWorld = !Files.exists(worldDir.resolve("level.dat"));
        server = new MinecraftServer(worldDir, seed);
        if (newWorld) build(server.overworld());
        server.start();
        // The client joins under the offline UUID derived from the name, so the same name maps to
        // the same UUID after a restart. The player is then placed with permission level 4, while
        // players added by join get 0.
        client.joinWorld(server.overworld(), name, PlayerList.offlineUuid(name));
        player = server.getPlayerList().placeNewPlayer(name, 4, client);
        if (fresh) player.setGameMode(GameType.CREATIVE);
        // Runs client work that the login queued, so the first drain sees it.
        client.runTasks();
    }

    /** Open grass around the spawn, trees, a small house to the east, and a wide tunnel deep in the rock to the west. */
    private static void build(ServerLevel level) {
        // Five trees, each given as {x, z}. The leaves are a 5x5 block at y 67 to 69, filled
        // before the trunk at y 64 to 68, so the logs overwrite the leaves in the trunk column.
        for (int[] t : new int[][] {{-16, 10}, {-13, -15}, {20, 17}, {22, -16}, {-24, -4}}) {
            fill(level, Blocks.OAK_LEAVES, t[0] - 2, 67, t[1] - 2, t[0] + 2, 69, t[1] + 2);
            fill(level, Blocks.OAK_LOG, t[0], 64, t[1], t[0], 68, t[1]);
        }
        // The house is a solid plank box at x 6..12, y 63..67, z -3..3. Hollowing x 7..11, y
        // 64..66, z -2..2 leaves one-block walls, a floor at y 63 and a roof at y 67.
        fill(level, Blocks.OAK_PLANKS, 6, 63, -3, 12, 67, 3);
        fill(level, Blocks.AIR, 7, 64, -2, 11, 66, 2);
        // The door sits in the west wall at x 6, which is the wall facing the spawn.
        door(level, new BlockPos(6, 64, 0), Direction.WEST);
        level.setBlock(new BlockPos(12, 65, 0), Blocks.GLASS.defaultBlockState(), 3);
        level.setBlock(new BlockPos(9, 64, 0), Blocks.TORCH.defaultBlockState(), 3);
        level.setBlock(new BlockPos(11, 64, -2), Blocks.CHEST.defaultBlockState(), 3);
        level.setBlock(new BlockPos(11, 64, 2), Blocks.RED_BED.defaultBlockState(), 3);
        level.setBlock(new BlockPos(8, 64, -2), Blocks.JUKEBOX.defaultBlockState(), 3);
        // The tunnel is air at x -50..-10, y 30..32, z 27..33: 41 blocks long, 3 high and 7 wide.
        fill(level, Blocks.AIR, -50, 30, 27, -10, 32, 33);
        level.setBlock(new BlockPos(-28, 30, 28), Blocks.TORCH.defaultBlockState(), 3);
        level.setDefaultSpawnPos(new BlockPos(0, 64, 0));
    }

    /**
     * Uses flag 2, which sends the change to clients without neighbour updates. Single placements
     * elsewhere use 3. betweenClosed includes both corners.
     */
    private static void fill(ServerLevel level, Block block, int x1, int y1, int z1, int x2, int y2, int z2) {
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2))) {
            level.setBlock(p, block.defaultBlockState(), 2);
        }
    }

    /**
     * A door takes two blocks. The upper half goes one block above, with the same facing and HALF
     * set to UPPER.
     */
    private static void door(ServerLevel level, BlockPos pos, Direction facing) {
        BlockState lower = Blocks.OAK_DOOR.defaultBlockState().setValue(DoorBlock.FACING, facing);
        level.setBlock(pos, lower, 3);
        level.setBlock(pos.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
    }

    /** Plays one line of the user's input and returns what it printed. */
    public String play(String line) {
        StringBuilder out = new StringBuilder();
        // w[0] is the verb. Splitting on runs of whitespace lets arguments be separated by any
        // number of spaces.
        String[] w = line.trim().split("\\s+");
        try {
            // The test is made on the untrimmed line, so " /cmd" with a leading space goes to act
            // and falls to the unknown-line case.
            if (line.startsWith("/")) {
                out.append("  result ").append(player.connection.handleChatCommand(line.trim())).append('\n');
            } else {
                act(w, line.strip(), line, out);
            }
        } catch (RuntimeException e) {
            out.append("  can't: ").append(e.getMessage()).append('\n');
        }
        // Runs even after a failure, so client work queued by a partial action is still applied
        // before drain.
        client.runTasks();
        return out.append(drain()).toString();
    }

    /**
     * line is the stripped input; raw keeps the original spacing for "complete".
     */
    private void act(String[] w, String line, String raw, StringBuilder out) {
        ServerLevel level = level();
        switch (w[0]) {
            // substring(4) drops "chat" from the stripped line; "chat" alone sends an empty
            // message.
            case "chat" -> player.connection.handleChat(line.substring(4).trim());
            case "wait" -> {
                // Each tick advances the server and then the client once. A count of 0 or less
                // only prints the times.
                for (int i = 0, n = Integer.parseInt(w[1]); i < n; i++) {
                    server.tickServer();
                    client.tick();
                }
                out.append(String.format("  day time %d, game time %d%n", level.getDayTime(), level.getGameTime()));
            }
            // tp keeps the current yaw and pitch; look keeps the position, with pitch defaulting
            // to 0.
            case "tp" -> moveTo(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                    player.getYRot(), player.getXRot());
            case "look" -> moveTo(player.getX(), player.getY(), player.getZ(), Float.parseFloat(w[1]),
                    w.length > 2 ? Float.parseFloat(w[2]) : 0f);
            // pos(w, 2) reads the coordinates from w[2], w[3] and w[4].
            case "place" -> place(level, block(w[1]).defaultBlockState(), pos(w, 2), out);
            case "fill" -> fill(level, block(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]),
                    Integer.parseInt(w[5]), Integer.parseInt(w[6]), Integer.parseInt(w[7]));
            case "use" -> use(level, pos(w, 1), out);
            case "hold" -> player.setItemInHand(new ItemStack(item(w[1])));
            case "offhand" -> player.setOffhandItem(new ItemStack(item(w[1])));
            case "sprint" -> player.setSprinting(w[1].equals("on"));
            case "mode" -> player.setGameMode(GameType.valueOf(w[1].toUpperCase(Locale.ROOT)));
            case "health" -> player.setHealth(Float.parseFloat(w[1]));
            case "food" -> player.getFoodData().setFoodLevel(Integer.parseInt(w[1]));
            case "armor" -> player.setArmorValue(Integer.parseInt(w[1]));
            case "spawn" -> spawn(level, w, out);
            case "kill" -> {
                Mob mob = nearest(Mob.class);
                // The mob is printed before the damage is dealt, so the line shows it alive.
                // Float.MAX_VALUE is used as the damage so any health is exceeded.
                out.append("  kills ").append(mob).append('\n');
                mob.hurt(level.damageSources().playerAttack(player), Float.MAX_VALUE);
            }
            case "attacked" -> {
                Mob mob = nearest(Mob.class);
                // hurt returns whether the damage took, so a refused attack prints "no damage".
                out.append("  ").append(mob).append(" attacks: ")
                        .append(player.hurt(level.damageSources().mobAttack(mob), 4f) ? "hit" : "no damage").append('\n');
            }
            case "eat" -> eat(item(w[1]), w.length > 2 && w[2].equals("stop"), out);
            case "feed" -> {
                Animal animal = nearest(Animal.class);
                // The interact event is posted first and always fires, even if the animal would
                // not take the item. Only when it is not cancelled are the food check and the
                // in-love check made, and then one item is used from the main hand.
                if (!NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, animal)).isCanceled()
                        && animal.isFood(player.getMainHandItem()) && !animal.isInLove()) {
                    animal.setInLove(player);
                    player.getMainHandItem().shrink(1);
                    out.append("  fed ").append(animal).append('\n');
                } else {
                    out.append("  ").append(animal).append(" doesn't take ").append(player.getMainHandItem()).append('\n');
                }
            }
            case "trade" -> {
                Villager villager = nearest(Villager.class);
                // The emerald is added and the trade event posted; no villager menu is opened, and
                // the villager is only named in the output.
                player.addItem(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("emerald"))));
                NeoForge.EVENT_BUS.post(new TradeWithVillagerEvent(player));
                out.append("  traded with ").append(villager).append('\n');
            }
            case "craft" -> {
                ItemStack made = new ItemStack(item(w[1]));
                player.addItem(made);
                // The crafted event gets the same stack object that was handed to addItem.
                NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, made));
            }
            case "die" -> {
                player.hurt(level.damageSources().genericKill(), Float.MAX_VALUE);
                // Respawn returns a new ServerPlayer, so the field must be reassigned or later
                // lines would act on the dead one.
                player = server.getPlayerList().respawn(player);
                out.append("  respawned at ").append(player.blockPosition()).append('\n');
            }
            case "join" -> {
                // Another player joins without a client, with permission level 0. It is moved only
                // when all three coordinates are given.
                ServerPlayer other = server.getPlayerList().placeNewPlayer(w[1], 0, null);
                if (w.length > 4) other.moveTo(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), 0f, 0f);
            }
            case "leave" -> server.getPlayerList().remove(server.getPlayerList().getPlayerByName(w[1]));
            case "restart" -> {
                // Order matters: the client disconnects, then the server stops, then shown is
                // cleared because the reloaded players' lists start empty, then start(false) loads
                // from the same folder.
                client.disconnect();
                server.stopServer();
                shown.clear();
                start(false);
                out.append("  restarted: world loaded from ").append(worldDir).append('\n');
            }
            // The frame count defaults to 1 and the pause between frames to 50 ms. "title" draws
            // the title screen instead of the world.
            case "frames" -> frames(w.length > 1 ? Integer.parseInt(w[1]) : 1, w.length > 2 ? Integer.parseInt(w[2]) : 50, false, out);
            case "title" -> frames(w.length > 1 ? Integer.parseInt(w[1]) : 1, w.length > 2 ? Integer.parseInt(w[2]) : 50, true, out);
            case "inspect" -> inspect(level, pos(w, 1), out);
            case "complete" -> {
                // Uses raw so trailing spaces survive, since "complete /gamemode " with a trailing
                // space asks for the next argument. A leading "/" is removed because the
                // dispatcher parses commands without it.
                String typed = raw.stripLeading().substring("complete".length()).stripLeading();
                CommandSourceStack source = player.createCommandSourceStack();
                ParseResults<CommandSourceStack> parse = server.getCommands().getDispatcher()
                        .parse(typed.startsWith("/") ? typed.substring(1) : typed, source);
                List<String> texts = new ArrayList<>();
                // join() blocks until the dispatcher's suggestion future completes.
                for (Suggestion s : server.getCommands().getDispatcher().getCompletionSuggestions(parse).join().getList()) texts.add(s.getText());
                out.append("  suggestions: ").append(String.join(", ", texts)).append('\n');
            }
            case "status" -> {
                out.append(String.format("  %s at %.1f %.1f %.1f facing %.0f, %s, health %.1f, food %d, sanity %.1f, day time %d%n",
                        player.getName().getString(), player.getX(), player.getY(), player.getZ(), player.getYRot(), player.gameMode().getName(),
                        player.getHealth(), player.getFoodData().getFoodLevel(),
                        player.getData(com.gardarel.registry.ModAttachments.SANITY), level.getDayTime()));
                for (ItemStack stack : player.getInventory()) out.append("  carries ").append(stack).append('\n');
            }
            case "entities" -> {
                // The radius defaults to 64 blocks around the player's box, and the player itself
                // is left out.
                for (Entity e : level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(w.length > 1 ? Double.parseDouble(w[1]) : 64)))
                    if (e != player) out.append("  ").append(e).append('\n');
            }
            default -> out.append("  unknown line (nothing done): ").append(line).append('\n');
        }
    }

    /** The player's own move: the client's player and the server's both. */
    private void moveTo(double x, double y, double z, float yaw, float pitch) {
        // Both the server's and the client's player are moved, so server logic and client drawing
        // use the same place. The head yaw is set as well, so the look direction matches the body.
        player.moveTo(x, y, z, yaw, pitch);
        player.setYHeadRot(yaw);
        client.player.moveTo(x, y, z, yaw, pitch);
    }

    /**
     * Reads three consecutive integers starting at index from, for example w[1..3] for "use x y
     * z".
     */
    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static Block block(String id) {
        Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (b == null) throw new IllegalArgumentException("no block " + id);
        return b;
    }

    private static Item item(String id) {
        Item i = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        if (i == null) throw new IllegalArgumentException("no item " + id);
        return i;
    }

    /**
     * Searches the player's box grown by 32 blocks, leaving out the player, and keeps the smallest
     * squared distance; on a tie the first one found stays. It throws when nothing is found, and
     * play reports that as "can't".
     */
    private <T extends Entity> T nearest(Class<T> type) {
        T best = null;
        for (T e : level().getEntitiesOfClass(type, player.getBoundingBox().inflate(32), x -> x != player)) {
            if (best == null || e.distanceToSqr(player) < best.distanceToSqr(player)) best = e;
        }
        if (best == null) throw new IllegalStateException("no " + type.getSimpleName() + " within 32 blocks");
        return best;
    }

    /** The player places a block: set, then the place event, undone if it is cancelled. */
    private void place(ServerLevel level, BlockState state, BlockPos pos, StringBuilder out) {
        // The old state is saved so a cancelled place event can put it back.
        BlockState before = level.getBlockState(pos);
        level.setBlock(pos, state, 3);
        if (state.getBlock() instanceof DoorBlock) level.setBlock(pos.above(), state.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        // The event is posted after the block is set, so handlers see the new block in the level.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, player)).isCanceled()) {
            level.setBlock(pos, before, 3);
            out.append("  placing was refused\n");
        }
    }

    /** A right click on the block: the event first; unless it is cancelled, the block's own use. */
    private void use(ServerLevel level, BlockPos pos, StringBuilder out) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, pos));
        // The state is read after the event, so any change a handler made is what gets used. The
        // held item plays no part in useWithoutItem.
        BlockState state = level.getBlockState(pos);
        InteractionResult result = event.isCanceled() ? event.getCancellationResult()
                : state.getBlock().useWithoutItem(state, level, pos, player);
        out.append("  used ").append(state).append(": ").append(result.name().toLowerCase(Locale.ROOT)).append('\n');
    }

    /** Eating: the start, then either the finish (the food eaten) or an early stop. */
    private void eat(Item food, boolean stop, StringBuilder out) {
        ItemStack stack = new ItemStack(food);
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(player, stack));
        // A stopped eat posts Start and then Stop, and no food is applied.
        if (stop) {
            NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(player, stack));
            out.append("  stopped eating ").append(food).append('\n');
            return;
        }
        FoodProperties props = food.food();
        // An item without food properties still posts Finish and prints "ate".
        if (props != null) player.getFoodData().eat(props);
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(player, stack));
        out.append("  ate ").append(food).append('\n');
    }

    private void spawn(ServerLevel level, String[] w, StringBuilder out) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(w[1]));
        if (type == null) throw new IllegalArgumentException("no entity type " + w[1]);
        Entity e = type.create(level);
        // An optional "tamed" word moves the coordinates one word later. For "spawn wolf tamed 1
        // 64 2", at = 3 and length 6 > 5, so the coordinates are read from w[3..5].
        boolean tamed = w.length > 2 && w[2].equals("tamed");
        int at = tamed ? 3 : 2;
        if (w.length > at + 2) {
            e.moveTo(Double.parseDouble(w[at]), Double.parseDouble(w[at + 1]), Double.parseDouble(w[at + 2]), 0f, 0f);
        } else {
            // Without coordinates the entity is placed 3 blocks ahead along the look direction,
            // using only x and z, at the player's own height.
            var ahead = player.getLookAngle().scale(3);
            e.moveTo(player.getX() + ahead.x, player.getY(), player.getZ() + ahead.z, 0f, 0f);
        }
        if (tamed && e instanceof TamableAnimal t) t.tame(player);
        level.addFreshEntity(e);
        out.append("  spawned ").append(e).append(tamed ? " (tamed)" : "").append('\n');
    }

    private void frames(int count, int millis, boolean titleScreen, StringBuilder out) {
        for (int i = 0; i < count; i++) {
            // The pause comes only between frames, so "frames 3 50" waits 100 ms in all.
            if (i > 0) sleep(millis);
            out.append("  frame ").append(i + 1).append(titleScreen ? " (title screen)" : "").append('\n');
            for (String d : titleScreen ? client.renderTitleScreen() : client.renderFrame()) out.append("    ").append(d).append('\n');
        }
    }

    private static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private void inspect(ServerLevel level, BlockPos pos, StringBuilder out) {
        out.append("  ").append(pos).append(": ").append(level.getBlockState(pos)).append('\n');
        if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
            List<String> lines = new ArrayList<>();
            // A sign's four front lines are read without filtering and joined with " | ".
            for (int i = 0; i < 4; i++) lines.add(sign.getFrontText().getMessage(i, false).getString());
            out.append("  sign: ").append(String.join(" | ", lines)).append('\n');
        }
        if (level.getBlockEntity(pos) instanceof JukeboxBlockEntity box) out.append("  disc: ").append(box.getTheItem()).append('\n');
    }

    /** What every player was shown and heard, and what the client played, since last time; repeats counted. */
    public String drain() {
        StringBuilder out = new StringBuilder();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            List<String> got = p.received();
            // Clamped to the list size in case a player's list is shorter than the stored count.
            int from = Math.min(shown.getOrDefault(p.getUUID(), 0), got.size());
            // The main player's lines have no prefix; every other player's lines are tagged with
            // that player's name.
            print(out, p == player ? "" : "[" + p.getName().getString() + "] ", got.subList(from, got.size()));
            shown.put(p.getUUID(), got.size());
        }
        List<String> played = client.getSoundManager().played();
        // The same scheme applies to the sounds the client played, from soundsShown to the end.
        print(out, "client ", played.subList(Math.min(soundsShown, played.size()), played.size()));
        soundsShown = played.size();
        return out.toString();
    }

    private static void print(StringBuilder out, String prefix, List<String> lines) {
        // Collapses runs of equal adjacent lines: [a, a, a, b] prints "a (x3)" then "b". Equal
        // lines that are not adjacent are printed separately.
        for (int i = 0; i < lines.size(); ) {
            int n = 1;
            while (i + n < lines.size() && lines.get(i + n).equals(lines.get(i))) n++;
            out.append("  ").append(prefix).append(lines.get(i)).append(n > 1 ? " (x" + n + ")" : "").append('\n');
            i += n;
        }
    }
}
