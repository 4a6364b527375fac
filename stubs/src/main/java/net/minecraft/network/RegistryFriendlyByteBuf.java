// Stand-in for Minecraft's RegistryFriendlyByteBuf: a plain host for the mod, not the game.
package net.minecraft.network;

/** The buffer play payloads travel in; the stand-in's registries are global, so it adds nothing. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
