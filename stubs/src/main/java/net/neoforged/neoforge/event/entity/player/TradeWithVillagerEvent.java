// Stand-in for NeoForge's TradeWithVillagerEvent: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class TradeWithVillagerEvent extends PlayerEvent {
    public TradeWithVillagerEvent(Player player) { super(player); }
}
