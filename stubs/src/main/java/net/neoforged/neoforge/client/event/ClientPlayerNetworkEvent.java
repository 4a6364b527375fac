// Stand-in for NeoForge's ClientPlayerNetworkEvent: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /** The client is leaving the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
