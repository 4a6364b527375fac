// Stand-in for Minecraft's PlayerAdvancements: a plain host for the mod, not the game.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** One player's progress; a finished advancement is announced to the player and in chat. */
public class PlayerAdvancements {
    private final MinecraftServer server;
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();
    private ServerPlayer player;

    public PlayerAdvancements(MinecraftServer server) { this.server = server; }

    public void setPlayer(ServerPlayer player) { this.player = player; }

    public AdvancementProgress getOrStartProgress(AdvancementHolder holder) {
        return progress.computeIfAbsent(holder.id(), id -> new AdvancementProgress(holder.value().criteria()));
    }

    public boolean award(AdvancementHolder holder, String criterion) {
        AdvancementProgress p = getOrStartProgress(holder);
        boolean wasDone = p.isDone();
        if (!p.grantProgress(criterion)) return false;
        // Every completion is announced to the player and in chat, and nothing else follows; the
        // game announces only when the advancement's display asks for it and the
        // announceAdvancements rule is on, and it also grants rewards.
        if (!wasDone && p.isDone()) {
            String title = holder.value().title().getString();
            player.notice("advancement: [" + title + "]");
            server.getPlayerList().broadcastSystemMessage(
                    Component.literal(player.getName().getString() + " has made the advancement [" + title + "]"), false);
        }
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        progress.forEach((id, p) -> {
            ListTag done = new ListTag();
            p.getCompletedCriteria().forEach(c -> done.add(StringTag.valueOf(c)));
            tag.put(id.toString(), done);
        });
        return tag;
    }

    public void load(CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AdvancementHolder holder = server.getAdvancements().get(ResourceLocation.parse(key));
            if (holder == null) continue;
            ListTag done = tag.getList(key, 8);
            for (int i = 0; i < done.size(); i++) getOrStartProgress(holder).grantProgress(done.getString(i));
        }
    }
}
