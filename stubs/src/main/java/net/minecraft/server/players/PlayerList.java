// Stand-in for Minecraft's PlayerList: a plain host for the mod, not the game.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Who is on: logging in and out (with their saved data), respawning, and messages to everyone. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getName().getString().equals(name)) return p;
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : List.copyOf(players)) p.displayClientMessage(message, overlay);
    }

    public void broadcastAll(Packet<?> packet, ResourceKey<Level> dimension) {
        for (ServerPlayer p : List.copyOf(players)) if (p.serverLevel().dimension() == dimension) p.connection.send(packet);
    }

    private Path dataFile(UUID id) { return server.getWorldPath().resolve("playerdata").resolve(id + ".dat"); }

    /** An offline player's UUID, from the name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** Logs a player in: saved data restored, the client attached, then the login event. */
    public ServerPlayer placeNewPlayer(String name, int permissionLevel, ServerGamePacketListenerImpl.ClientEnd client) {
        // The UUID always comes from the name, as the game does only in offline mode; online it
        // uses the authenticated profile's UUID.
        UUID id = offlineUuid(name);
        // Every login starts in the overworld here, where the game restores the player's saved
        // dimension.
        ServerLevel level = server.overworld();
        PlayerAdvancements adv = advancements.computeIfAbsent(id, k -> new PlayerAdvancements(server));
        ServerPlayer player = new ServerPlayer(server, level, name, id, permissionLevel, adv);
        adv.setPlayer(player);
        player.connection.setClient(client);
        BlockPos spawn = level.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0f, 0f);
        if (Files.exists(dataFile(id))) load(player);
        players.add(player);
        level.addNewPlayer(player);
        sendLevelInfo(player);
        syncAttachments(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getName()), false);
        return player;
    }

    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        save(player);
        player.serverLevel().removePlayerImmediately(player);
        players.remove(player);
        broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getName()), false);
    }

    /** A new player object after death: the data kept on death, the respawn point or the world spawn. */
    public ServerPlayer respawn(ServerPlayer dead) {
        // Respawn always uses the overworld here; the game respawns the player in the stored
        // respawn dimension.
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, dead.getName().getString(), dead.getUUID(),
                dead.permissionLevel(), dead.getAdvancements());
        dead.getAdvancements().setPlayer(player);
        player.connection.setClient(dead.connection.client());
        player.received().addAll(dead.received());
        player.setGameMode(dead.gameMode());
        dead.attachments().forEach((type, value) -> {
            if (type.copyOnDeath()) copy(player, type, value);
        });
        // The stored point is used as it is, one block up, where the game first checks that the
        // bed or anchor still stands and looks for a free spot beside it.
        BlockPos at = dead.getRespawnPosition() != null ? dead.getRespawnPosition().above() : level.getSharedSpawnPos();
        player.setRespawnPosition(dead.getRespawnDimension(), dead.getRespawnPosition(), 0f, false, false);
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
        level.removePlayerImmediately(dead);
        players.set(players.indexOf(dead), player);
        level.addNewPlayer(player);
        sendLevelInfo(player);
        syncAttachments(player);
        return player;
    }

    @SuppressWarnings("unchecked")
    private static <T> void copy(ServerPlayer to, AttachmentType<T> type, Object value) { to.setData(type, (T) value); }

    /**
     * Only the time is sent here; the game also sends the world border, spawn position and
     * weather.
     */
    public void sendLevelInfo(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        player.connection.deliver(new ClientboundSetTimePacket(level.getGameTime(), level.getDayTime(),
                level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void syncAttachments(ServerPlayer player) {
        for (ResourceLocation id : NeoForgeRegistries.ATTACHMENT_TYPES.keySet()) {
            AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(id);
            if (type.syncCodec() != null) player.connection.syncAttachment(type, player.getData(type));
        }
    }

    public void saveAll() { for (ServerPlayer p : players) save(p); }

    /** Position, health, food, game mode, respawn point, saved attachments, persistent data and advancements. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void save(ServerPlayer p) {
        // Far less is written here than the game saves: no inventory, rotation or dimension.
        CompoundTag tag = new CompoundTag();
        tag.putDouble("X", p.getX());
        tag.putDouble("Y", p.getY());
        tag.putDouble("Z", p.getZ());
        tag.putFloat("Health", p.getHealth());
        tag.putInt("Food", p.getFoodData().getFoodLevel());
        tag.putString("GameMode", p.gameMode().name());
        if (p.getRespawnPosition() != null) tag.putLong("Spawn", p.getRespawnPosition().asLong());
        CompoundTag attached = new CompoundTag();
        p.attachments().forEach((type, value) -> {
            if (((AttachmentType) type).serializer() != null)
                attached.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), ((AttachmentType) type).serializer().encode(value));
        });
        tag.put("neoforge:attachments", attached);
        tag.put("NeoForgeData", p.getPersistentData());
        tag.put("Advancements", p.getAdvancements().save());
        try {
            NbtIo.writeCompressed(tag, dataFile(p.getUUID()));
        } catch (IOException e) {
            // A failed write throws here, where the game logs the failure and carries on.
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void load(ServerPlayer p) {
        try {
            CompoundTag tag = NbtIo.readCompressed(dataFile(p.getUUID()));
            p.setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
            p.setHealth(tag.getFloat("Health"));
            p.getFoodData().setFoodLevel(tag.getInt("Food"));
            p.setGameMode(GameType.valueOf(tag.getString("GameMode")));
            // The respawn dimension is not saved, so it always reloads as the overworld, unlike
            // the game.
            if (tag.contains("Spawn")) p.setRespawnPosition(Level.OVERWORLD, BlockPos.of(tag.getLong("Spawn")), 0f, false, false);
            CompoundTag attached = tag.getCompound("neoforge:attachments");
            for (String key : attached.getAllKeys()) {
                AttachmentType type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
                if (type != null && type.serializer() != null) p.setData(type, type.serializer().decode(attached.get(key)));
            }
            CompoundTag persistent = tag.getCompound("NeoForgeData");
            for (String key : persistent.getAllKeys()) p.getPersistentData().put(key, persistent.get(key));
            p.getAdvancements().load(tag.getCompound("Advancements"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
