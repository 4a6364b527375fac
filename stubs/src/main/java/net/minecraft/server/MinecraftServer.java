// Stand-in for Minecraft's MinecraftServer: a plain host for the mod, not the game.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** One world in a folder: its level, players, commands and data, ticked twenty times a game second. */
public class MinecraftServer {
    private final Path worldDir;
    private final GameRules gameRules = new GameRules();
    private final ResourceManager resourceManager = new ResourceManager("data", ModLoader.modRoots());
    private final StructureTemplateManager structureManager = new StructureTemplateManager(resourceManager);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager(resourceManager);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    /**
     * This server holds a single level, while the game's server holds one per dimension.
     */
    private final ServerLevel overworld;
    private int tickCount;

    /** Opens the world in the folder: its saved seed, clock, blocks and entities, or a new world with this seed. */
    public MinecraftServer(Path worldDir, long seed) {
        this.worldDir = worldDir;
        CompoundTag info = new CompoundTag();
        try {
            if (Files.exists(worldDir.resolve("level.dat"))) info = NbtIo.readCompressed(worldDir.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        overworld = new ServerLevel(this, info.contains("Seed") ? info.getLong("Seed") : seed, worldDir);
        overworld.setGameTime(info.getLong("Time"));
        overworld.setDayTime(info.getLong("DayTime"));
        overworld.loadBlocks(worldDir);
        overworld.loadEntities(worldDir);
    }

    /** Registers the commands, then the server is current. */
    public void start() {
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public void tickServer() {
        tickCount++;
        overworld.tick();
        for (ServerPlayer p : List.copyOf(playerList.getPlayers())) if (!p.isRemoved()) p.tick();
        if (tickCount % 20 == 0) for (ServerPlayer p : playerList.getPlayers()) playerList.sendLevelInfo(p);
        // Only the Post tick event is posted, while under NeoForge the server also posts
        // ServerTickEvent.Pre before ticking.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** The stopping event, every player logged out and saved, then the world saved. */
    public void stopServer() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : List.copyOf(playerList.getPlayers())) playerList.remove(p);
        saveAll();
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public void saveAll() {
        // Seed and clocks sit at the root of level.dat, while the game nests its world data under
        // a Data compound and keeps the seed in its generation settings.
        CompoundTag info = new CompoundTag();
        info.putLong("Seed", overworld.getSeed());
        info.putLong("Time", overworld.getGameTime());
        info.putLong("DayTime", overworld.getDayTime());
        try {
            NbtIo.writeCompressed(info, worldDir.resolve("level.dat"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        playerList.saveAll();
        overworld.getDataStorage().save();
        overworld.saveBlocks(worldDir);
        overworld.saveEntities(worldDir);
    }

    public ServerLevel overworld() { return overworld; }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public ServerAdvancementManager getAdvancements() { return advancements; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public StructureTemplateManager getStructureManager() { return structureManager; }
    public GameRules getGameRules() { return gameRules; }
    public Commands getCommands() { return commands; }
    public Path getWorldPath() { return worldDir; }
}
