// Stand-in for Minecraft's TamableAnimal: a plain host for the mod, not the game.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }

    public boolean isTame() { return owner != null; }
    public void tame(Player player) { owner = player.getUUID(); }
    public boolean isOwnedBy(LivingEntity entity) { return owner != null && owner.equals(entity.getUUID()); }
}
