// Stand-in for NeoForge's SleepFinishedTimeEvent: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

/** Posted when everyone has slept through; the new time may be moved later. */
public class SleepFinishedTimeEvent extends Event {
    private final ServerLevel level;
    private long newTime;
    private final long minTime;

    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        this.level = level; this.newTime = newTime; this.minTime = minTime;
    }

    public LevelAccessor getLevel() { return level; }
    public long getNewTime() { return newTime; }

    public boolean setTimeAddition(long newTime) {
        if (minTime > newTime) return false;
        this.newTime = newTime;
        return true;
    }
}
