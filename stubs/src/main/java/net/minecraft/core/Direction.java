// Stand-in for Minecraft's Direction: a plain host for the mod, not the game.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int x, y, z;

    Direction(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public int getStepX() { return x; }
    public int getStepY() { return y; }
    public int getStepZ() { return z; }

    public Direction getOpposite() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    /** Yaw of a horizontal direction: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return switch (this) { case SOUTH -> 0f; case WEST -> 90f; case NORTH -> 180f; case EAST -> 270f; default -> 0f; };
    }

    public String getName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public enum Plane implements Iterable<Direction> {
        /**
         * Only the horizontal plane exists here, while the game's Plane also has VERTICAL, for up
         * and down.
         */
        HORIZONTAL;

        @Override public Iterator<Direction> iterator() { return List.of(NORTH, EAST, SOUTH, WEST).iterator(); }
    }
}
