// Stand-in for NeoForge's RenderFrameEvent: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    private final DeltaTracker partialTick;

    protected RenderFrameEvent(DeltaTracker partialTick) { this.partialTick = partialTick; }

    public DeltaTracker getPartialTick() { return partialTick; }

    /** Before the frame is drawn. */
    public static class Pre extends RenderFrameEvent {
        public Pre(DeltaTracker partialTick) { super(partialTick); }
    }
}
