// Stand-in for Minecraft's CarvedPumpkinBlock: a plain host for the mod, not the game.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;

public class CarvedPumpkinBlock extends Block {
    public static final DirectionProperty FACING = DirectionProperty.horizontal("facing");

    public CarvedPumpkinBlock(Properties props) { super(props); }

    @Override protected List<Property<?>> stateProperties() { return List.of(FACING); }
}
