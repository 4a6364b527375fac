// Stand-in for Minecraft's Component: a plain host for the mod, not the game.
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text, null, new Object[0]); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(null, key, args); }

    /** The plain text, with translations of the keys the stand-in knows. */
    String getString();
}
