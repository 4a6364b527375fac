// Stand-in for NeoForge's TradeWithVillagerEvent: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;

public class TradeWithVillagerEvent extends PlayerEvent {
    private final Villager villager;

    public TradeWithVillagerEvent(Player player, Villager villager) {
        super(player);
        this.villager = villager;
    }

    public Villager getVillager() { return villager; }
}
