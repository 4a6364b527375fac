// Stand-in for Minecraft's Animal: a plain host for the mod, not the game.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An animal that can be fed into love mode; the stand-in's animals are all grown and never bred. */
public abstract class Animal extends PathfinderMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public abstract boolean isFood(ItemStack stack);

    public boolean isInLove() { return inLove > 0; }
    public void setInLove(Player player) { inLove = 600; }
    /** Negative for a baby, positive while on breeding cooldown. */
    public int getAge() { return 0; }

    @Override public void tick() {
        super.tick();
        if (inLove > 0) inLove--;
    }
}
