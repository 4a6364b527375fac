// Stand-in for NeoForge's SleepFinishedTimeEvent: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

/** Posted when everyone has slept through, with the morning the clock moves to. */
public class SleepFinishedTimeEvent extends Event {
    private final ServerLevel level;
    private final long newTime;

    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        this.level = level;
        this.newTime = newTime;
    }

    public LevelAccessor getLevel() { return level; }
    public long getNewTime() { return newTime; }
}
