// Stand-in for Minecraft's HolderLookup: a plain host for the mod, not the game.
package net.minecraft.core;

public interface HolderLookup {
    /** The registry access handed to saved data; the stand-in's registries are global. */
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
