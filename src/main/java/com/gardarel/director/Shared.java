package com.gardarel.director;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Small helpers for effects shared between players. */
public final class Shared {
    private Shared() {}

    /** Every other living, non-spectator player in the level. */
    public static List<ServerPlayer> others(ServerLevel level, ServerPlayer source) {
        // A new list each call. Only this level is checked, so players in other dimensions never
        // share effects.
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            // The source is excluded by identity, not by UUID.
            if (p != source && p.isAlive() && !p.isSpectator()) out.add(p);
        }
        return out;
    }
}
