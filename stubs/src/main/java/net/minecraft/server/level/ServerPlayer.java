// Stand-in for Minecraft's ServerPlayer: a plain host for the mod, not the game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** A player on the server: its connection, permission, advancements, respawn point, and a record of all it was shown. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final int permissionLevel;
    private final PlayerAdvancements advancements;
    private BlockPos respawnPosition;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;
    private final List<String> received = new ArrayList<>();
    private ClientboundSetHealthPacket lastHealth;
    private ClientboundPlayerPositionPacket lastPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, UUID uuid, int permissionLevel, PlayerAdvancements advancements) {
        super(level, name, uuid);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.advancements = advancements;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    public int permissionLevel() { return permissionLevel; }
    public PlayerAdvancements getAdvancements() { return advancements; }
    public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension; }

    /**
     * The angle and forced arguments are ignored, and the message is a fixed English literal; the
     * game stores both values and sends a translatable message.
     */
    public void setRespawnPosition(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (sendMessage && pos != null && !pos.equals(respawnPosition)) displayClientMessage(Component.literal("Respawn point set"), false);
        respawnDimension = dimension;
        respawnPosition = pos;
    }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(server, serverLevel(), this, permissionLevel); }

    /** Everything this player has been shown or has heard, in order. */
    public List<String> received() { return received; }

    public void notice(String line) { received.add(line); }

    /** Recorded with the text's style, e.g. "chat: [gray, italic] Who was that?". */
    @Override public void sendSystemMessage(Component message) { notice("chat: " + message); }

    /**
     * Messages are only recorded and never reach the connection's client; the game sends them to
     * the client as a chat packet.
     */
    @Override public void displayClientMessage(Component message, boolean actionBar) {
        notice((actionBar ? "action bar: " : "chat: ") + message);
    }

    @Override public boolean addEffect(MobEffectInstance effect) {
        notice("effect: " + effect);
        return super.addEffect(effect);
    }

    @Override public boolean startSleepInBed(BlockPos bed) {
        if (!super.startSleepInBed(bed)) return false;
        setRespawnPosition(serverLevel().dimension(), bed, 0f, false, true);
        notice("sleeping in the bed at " + bed);
        return true;
    }

    @Override public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        boolean was = isSleeping();
        super.stopSleepInBed(wakeImmediately, updateLevelForSleepingPlayers);
        if (was) notice("woke up");
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        float before = getHealth();
        boolean hurt = super.hurt(source, amount);
        if (hurt) notice(String.format("hurt: %.1f by %s, health %.1f", before - getHealth(), source, getHealth()));
        return hurt;
    }

    @Override public void die(DamageSource source) {
        super.die(source);
        if (!isAlive()) notice("died: " + source);
    }

    @Override protected <T> void onDataChanged(AttachmentType<T> type, T value) {
        if (type.syncCodec() != null) connection.syncAttachment(type, value);
    }

    /** Ticks, then tells the client its health and place when they changed (as the game's packets do). */
    @Override public void tick() {
        super.tick();
        ClientboundSetHealthPacket health = new ClientboundSetHealthPacket(getHealth(), getFoodData().getFoodLevel(),
                getFoodData().getSaturationLevel());
        if (!health.equals(lastHealth)) connection.deliver(lastHealth = health);
        // A position packet goes out whenever position or rotation changes; the game sends one
        // only when the server itself moves the player, as on a teleport.
        ClientboundPlayerPositionPacket pos = new ClientboundPlayerPositionPacket(getX(), getY(), getZ(), getYRot(), getXRot());
        if (!pos.equals(lastPosition)) connection.deliver(lastPosition = pos);
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }
}
