// Stand-in for Minecraft's SoundSource: a plain host for the mod, not the game.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, AMBIENT, BLOCKS, HOSTILE, PLAYERS
}
