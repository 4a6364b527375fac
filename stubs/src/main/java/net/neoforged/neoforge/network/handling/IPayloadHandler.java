// Stand-in for NeoForge's IPayloadHandler: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
