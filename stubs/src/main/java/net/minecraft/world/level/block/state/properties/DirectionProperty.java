// Stand-in for Minecraft's DirectionProperty: a plain host for the mod, not the game.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends EnumProperty<Direction> {
    private DirectionProperty(String name, List<Direction> values) { super(name, values); }

    /** North, south, west and east: north is the default. */
    public static DirectionProperty horizontal(String name) {
        return new DirectionProperty(name, List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    }
}
