// Stand-in for Minecraft's ServerGamePacketListenerImpl: a plain host for the mod, not the game.
package net.minecraft.server.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;

/** A player's connection: records what is sent and hands it to the player's client, if one is attached. */
public class ServerGamePacketListenerImpl {
    /** The client end of the connection. */
    public interface ClientEnd {
        void receive(Object packet);
    }

    /** Attached data of the local player, encoded with its stream codec. */
    public record AttachmentSync(AttachmentType<?> type, ByteBuf data) {}

    private final MinecraftServer server;
    private final ServerPlayer player;
    private ClientEnd client;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.server = server; this.player = player; }

    public ServerPlayer getPlayer() { return player; }
    public ClientEnd client() { return client; }
    public void setClient(ClientEnd client) { this.client = client; }

    public void send(Packet<?> packet) {
        player.notice(describe(packet));
        deliver(packet);
    }

    /** Hands something to the client without recording it (routine syncing). */
    public void deliver(Object packet) {
        if (client != null) client.receive(packet);
    }

    @SuppressWarnings("unchecked")
    public <T> void syncAttachment(AttachmentType<T> type, T value) {
        if (client == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ((StreamCodec<RegistryFriendlyByteBuf, T>) type.syncCodec()).encode(buf, value);
        client.receive(new AttachmentSync(type, buf));
    }

    /** A chat line typed by the player: the chat event, then the broadcast unless it was cancelled. */
    public void handleChat(String text) {
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, text,
                Component.literal("<" + player.getName().getString() + "> " + text)));
        if (!event.isCanceled()) server.getPlayerList().broadcastSystemMessage(event.getMessage(), false);
    }

    public int handleChatCommand(String command) {
        return server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    private static String describe(Packet<?> packet) {
        if (packet instanceof ClientboundSoundPacket p) {
            return String.format("sound: %s at %.1f %.1f %.1f (volume %.1f, pitch %.2f)",
                    p.sound().value(), p.x(), p.y(), p.z(), p.volume(), p.pitch());
        }
        if (packet instanceof ClientboundSetTitleTextPacket p) return "title: " + p.text();
        if (packet instanceof ClientboundSetSubtitleTextPacket p) return "subtitle: " + p.text();
        if (packet instanceof ClientboundSetTitlesAnimationPacket p) return "title times: " + p.fadeIn() + "/" + p.stay() + "/" + p.fadeOut();
        if (packet instanceof ClientboundSetTimePacket p) return "time: day time " + p.dayTime();
        return "packet: " + packet;
    }
}
