// Stand-in for NeoForge's ClientTickEvent: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** After the client's tick. */
    public static class Post extends ClientTickEvent {
    }
}
