package com.gardarel.director;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Runs a task once, on the server thread, a number of server ticks from now.
 */
@EventBusSubscriber(modid = "lost_memory")
public final class Scheduler {
    private record Task(int due, Runnable task) {}

    private static final List<Task> PENDING = new ArrayList<>();

    private Scheduler() {}

    public static void after(MinecraftServer server, int delayTicks, Runnable task) {
        PENDING.add(new Task(server.getTickCount() + delayTicks, task));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        int now = event.getServer().getTickCount();
        // Due tasks are taken out before any runs, so a task may schedule another.
        List<Task> due = new ArrayList<>();
        PENDING.removeIf(t -> t.due() <= now && due.add(t));
        for (Task t : due) t.task().run();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Nothing pending outlives the server that scheduled it.
        PENDING.clear();
    }
}
