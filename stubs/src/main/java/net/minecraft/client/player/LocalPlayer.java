// Stand-in for Minecraft's LocalPlayer: a plain host for the mod, not the game.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** This client's own player: what the server has synced of it (health, position, attached data). */
public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, String name, UUID uuid) { super(level, name, uuid); }

    @Override public void sendSystemMessage(Component message) {}

    @Override public void displayClientMessage(Component message, boolean actionBar) {}
}
