// Stand-in for Minecraft's RandomSource: a plain host for the mod, not the game.
package net.minecraft.util;

import java.util.Random;

/**
 * Only these draws exist here; the game's interface also has Gaussian draws, forking and
 * reseeding.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt() { return r.nextInt(); }
            @Override public int nextInt(int bound) { return r.nextInt(bound); }
            @Override public long nextLong() { return r.nextLong(); }
            @Override public double nextDouble() { return r.nextDouble(); }
            @Override public float nextFloat() { return r.nextFloat(); }
            @Override public boolean nextBoolean() { return r.nextBoolean(); }
        };
    }

    int nextInt();
    int nextInt(int bound);
    long nextLong();
    double nextDouble();
    float nextFloat();
    boolean nextBoolean();

    default int nextIntBetweenInclusive(int min, int max) { return min + nextInt(max - min + 1); }
}
