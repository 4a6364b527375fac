// Stand-in for Minecraft's CommandSourceStack: a plain host for the mod, not the game.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command, where, and with which permission level; feedback goes to the entity's chat. */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Entity entity, int permission) {
        this.server = server; this.level = level; this.entity = entity; this.permission = permission;
    }

    public boolean hasPermission(int level) { return permission >= level; }
    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * Ignores allowLogging, while the game also broadcasts logged successes to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message.get());
        else System.out.println("[server] " + message.get().getString());
    }

    /**
     * Sends the text through notice with an "error: " prefix, while the game sends the failure to
     * the source as a red chat message.
     */
    public void sendFailure(Component message) {
        if (entity instanceof ServerPlayer p) p.notice("error: " + message.getString());
        else System.out.println("[server] error: " + message.getString());
    }
}
