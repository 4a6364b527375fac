// Stand-in for Minecraft's ServerLevel: a plain host for the mod, not the game.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;

/**
 * The overworld: a flat base by height (bedrock, stone, dirt, grass up to y 63) plus a sparse map of
 * changed blocks, entities, light, heights, weather and sleep.
 */
public class ServerLevel extends Level {
    public static final int MIN_Y = -64, MAX_Y = 319, GROUND_Y = 63;
    private static final int LOADED_CHUNKS = 10;

    private final MinecraftServer server;
    private final long seed;
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Set<BlockPos> lightSources = new HashSet<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage;
    private final Holder<Biome> biome = new Holder.Reference<>(Biomes.PLAINS, new Biome(0.8f));
    private boolean raining, thundering;
    private int rainTime;
    private BlockPos spawn = new BlockPos(0, GROUND_Y + 1, 0);

    public ServerLevel(MinecraftServer server, long seed, Path folder) {
        super(false, OVERWORLD, RandomSource.create(seed));
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"));
    }

    public MinecraftServer getServer() { return server; }
    public long getSeed() { return seed; }
    @Override public List<ServerPlayer> players() { return players; }
    @Override public List<Entity> getAllEntities() { return entities; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public StructureTemplateManager getStructureManager() { return server.getStructureManager(); }
    public GameRules getGameRules() { return server.getGameRules(); }
    /**
     * Every position is plains with temperature 0.8 here; in the game the biome varies by
     * position.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return biome; }
    public BlockPos getSharedSpawnPos() { return spawn; }
    public void setDefaultSpawnPos(BlockPos pos) { spawn = pos; }

    // ---- blocks ----

    private static BlockState baseState(int y) {
        // Every column has this same flat profile, and the seed plays no part in it; the game
        // generates terrain with its chunk generator.
        if (y == MIN_Y) return Blocks.BEDROCK.defaultBlockState();
        if (y < GROUND_Y - 3) return Blocks.STONE.defaultBlockState();
        if (y < GROUND_Y) return Blocks.DIRT.defaultBlockState();
        return y == GROUND_Y ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    private static long column(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    @Override public BlockState getBlockState(BlockPos pos) {
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y) return Blocks.AIR.defaultBlockState();
        TreeMap<Integer, BlockState> col = columns.get(column(pos.getX(), pos.getZ()));
        BlockState changed = col == null ? null : col.get(pos.getY());
        return changed != null ? changed : baseState(pos.getY());
    }

    /**
     * The flags are ignored, so neighbours get no updates and clients get no sync. True is
     * returned even when the state is unchanged, where the game returns false.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y) return false;
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        TreeMap<Integer, BlockState> col = columns.computeIfAbsent(column(pos.getX(), pos.getZ()), k -> new TreeMap<>());
        if (state.equals(baseState(pos.getY()))) col.remove(pos.getY()); else col.put(pos.getY(), state);
        if (state.getBlock().lightEmission() > 0) lightSources.add(pos); else lightSources.remove(pos);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            BlockEntity be = state.getBlock().newBlockEntity(pos, state);
            if (be != null) blockEntities.put(pos, be);
        }
        return true;
    }

    /**
     * The drop flag is ignored, so no items, break particles or sound come of it, unlike the
     * game's destroyBlock.
     */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    /** Clients read the shared world directly, so there is nothing more to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** Loaded: within ten chunks of a player, or of the spawn while nobody is on. */
    public boolean isLoaded(BlockPos pos) {
        List<BlockPos> centres = new ArrayList<>();
        for (ServerPlayer p : players) centres.add(p.blockPosition());
        if (centres.isEmpty()) centres.add(spawn);
        for (BlockPos c : centres) {
            if (Math.abs((pos.getX() >> 4) - (c.getX() >> 4)) <= LOADED_CHUNKS
                    && Math.abs((pos.getZ() >> 4) - (c.getZ() >> 4)) <= LOADED_CHUNKS) return true;
        }
        return false;
    }

    private int topY(int x, int z) {
        TreeMap<Integer, BlockState> col = columns.get(column(x, z));
        return col == null || col.isEmpty() ? GROUND_Y : Math.max(GROUND_Y, col.lastKey());
    }

    /** The first free block above the highest block that counts for the heightmap. */
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = topY(pos.getX(), pos.getZ()); y >= MIN_Y; y--) {
            BlockState s = getBlockState(new BlockPos(pos.getX(), y, pos.getZ()));
            boolean counts = switch (type) {
                case WORLD_SURFACE -> !s.isAir();
                case MOTION_BLOCKING -> s.getBlock().hasCollision() || !s.getFluidState().isEmpty();
                case MOTION_BLOCKING_NO_LEAVES -> (s.getBlock().hasCollision() || !s.getFluidState().isEmpty()) && !s.getBlock().isLeaves();
            };
            if (counts) return new BlockPos(pos.getX(), y + 1, pos.getZ());
        }
        return new BlockPos(pos.getX(), MIN_Y, pos.getZ());
    }

    /** No sky-blocking block anywhere above. */
    public boolean canSeeSky(BlockPos pos) {
        int top = topY(pos.getX(), pos.getZ());
        for (int y = pos.getY() + 1; y <= top; y++) {
            if (getBlockState(new BlockPos(pos.getX(), y, pos.getZ())).getBlock().blocksSky()) return false;
        }
        return true;
    }

    /** Sky light 15 under open sky, else 0; block light from each light source, one less a block of distance. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Walls don't stop light here. Sky light is all or nothing for each column, and block
        // light falls off by Manhattan distance through any block. The game spreads light and lets
        // opaque blocks stop it.
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int best = 0;
        for (BlockPos src : lightSources) {
            int d = Math.abs(src.getX() - pos.getX()) + Math.abs(src.getY() - pos.getY()) + Math.abs(src.getZ() - pos.getZ());
            best = Math.max(best, getBlockState(src).getBlock().lightEmission() - d);
        }
        return best;
    }

    public int getMaxLocalRawBrightness(BlockPos pos) {
        return Math.max(getBrightness(LightLayer.BLOCK, pos), getBrightness(LightLayer.SKY, pos) - getSkyDarken());
    }

    // ---- entities and players ----

    /** Adds the entity unless the join event is cancelled. */
    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        players.add(player);
        entities.add(player);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
    }

    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
        entities.remove(player);
    }

    /** Particles seen by the players within 32 blocks; returns how many saw them. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int seen = 0;
        for (ServerPlayer p : players) {
            if (p.distanceToSqr(x, y, z) < 32 * 32) {
                p.notice(String.format("particles: %s x%d at %.1f %.1f %.1f", type, count, x, y, z));
                seen++;
            }
        }
        return seen;
    }

    /** Heard by every player in range (16 blocks, more for loud sounds) except the one named. */
    @Override public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = 16.0 * Math.max(1.0f, volume);
        for (ServerPlayer p : players) {
            if (p != except && p.distanceToSqr(x, y, z) < range * range) {
                p.connection.send(new ClientboundSoundPacket(BuiltInRegistries.SOUND_EVENT.wrapAsHolder(sound), source,
                        x, y, z, volume, pitch, random.nextLong()));
            }
        }
    }

    public boolean isRaining() { return raining; }

    /**
     * The clearTime argument is ignored, and thunder has no timer of its own, so it ends with the
     * rain; the game keeps separate clear, rain and thunder timers.
     */
    public void setWeatherParameters(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
        this.rainTime = raining ? rainTime : 0;
        for (ServerPlayer p : players) p.notice("weather: " + (thundering ? "thunderstorm" : raining ? "rain" : "clear"));
    }

    /** Weather, the clock, sleep, then every entity but the players (the server ticks those). */
    public void tick() {
        // Rain only counts down and stops here; nothing starts rain or thunder on its own, as the
        // game's weather cycle does.
        if (raining && --rainTime <= 0) setWeatherParameters(0, 0, false, false);
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        // Every player but spectators must be asleep, whatever the playersSleepingPercentage rule
        // says. The day skip and the rain clearing also happen with the daylight and weather-cycle
        // rules off, unlike the game.
        if (!players.isEmpty() && players.stream().allMatch(p -> p.isSpectator() || p.isSleeping() && p.getSleepTimer() >= 100)) {
            long next = dayTime + 24000L - (dayTime + 24000L) % 24000L;
            SleepFinishedTimeEvent event = NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(this, next, dayTime));
            setDayTime(event.getNewTime());
            for (ServerPlayer p : List.copyOf(players)) if (p.isSleeping()) p.stopSleepInBed(false, false);
            if (raining) setWeatherParameters(0, 0, false, false);
        }
        // Every entity ticks wherever it is, without an isLoaded check; the game ticks only
        // entities in ticking chunks.
        for (Entity e : List.copyOf(entities)) {
            if (!(e instanceof ServerPlayer) && !e.isRemoved()) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- saving ----

    /** Writes the changed blocks and their block entities to blocks.dat in the folder. */
    public void saveBlocks(Path folder) {
        // All changed blocks go into one compressed NBT file; the game stores blocks in region
        // files by chunk.
        ListTag list = new ListTag();
        columns.forEach((key, col) -> col.forEach((y, state) -> {
            BlockPos pos = new BlockPos((int) (key >> 32), y, (int) (long) key);
            CompoundTag c = NbtUtils.writeBlockState(state);
            c.putInt("X", pos.getX());
            c.putInt("Y", y);
            c.putInt("Z", pos.getZ());
            BlockEntity be = blockEntities.get(pos);
            if (be != null) {
                CompoundTag data = new CompoundTag();
                be.save(data);
                c.put("BlockEntity", data);
            }
            list.add(c);
        }));
        writeList(folder.resolve("blocks.dat"), "Blocks", list);
    }

    public void loadBlocks(Path folder) {
        ListTag list = readList(folder.resolve("blocks.dat"), "Blocks");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            BlockPos pos = new BlockPos(c.getInt("X"), c.getInt("Y"), c.getInt("Z"));
            setBlock(pos, NbtUtils.readBlockState(c), 2);
            if (c.contains("BlockEntity") && getBlockEntity(pos) != null) getBlockEntity(pos).load(c.getCompound("BlockEntity"));
        }
    }

    /** Writes every entity but the players, with its type's id, to entities.dat in the folder. */
    public void saveEntities(Path folder) {
        ListTag list = new ListTag();
        for (Entity e : entities) {
            if (e instanceof Player || e.isRemoved()) continue;
            CompoundTag c = e.saveWithoutId(new CompoundTag());
            c.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString());
            list.add(c);
        }
        writeList(folder.resolve("entities.dat"), "Entities", list);
    }

    /** Makes each saved entity anew by its type, loads it and adds it, as the game adds entities read from disk. */
    public void loadEntities(Path folder) {
        ListTag list = readList(folder.resolve("entities.dat"), "Entities");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(c.getString("id")));
            Entity e = type == null ? null : type.create(this);
            if (e == null) continue;
            e.load(c);
            addFreshEntity(e);
        }
    }

    private static void writeList(Path file, String key, ListTag list) {
        CompoundTag root = new CompoundTag();
        root.put(key, list);
        try {
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The list of compounds under the key in the file; empty where the file is missing. */
    private static ListTag readList(Path file, String key) {
        if (!Files.exists(file)) return new ListTag();
        try {
            return NbtIo.readCompressed(file).getList(key, 10);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
