// Stand-in for Minecraft's ItemEntity: a plain host for the mod, not the game.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item lying in the world; it despawns after five minutes unless its lifetime is unlimited. */
public class ItemEntity extends Entity {
    private final ItemStack item;
    private int age;
    private boolean unlimited;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        this.item = item;
        setPos(x, y, z);
    }

    public ItemStack getItem() { return item; }
    public void setUnlimitedLifetime() { unlimited = true; }

    @Override public void tick() {
        super.tick();
        if (!unlimited && ++age >= 6000) discard();
    }

    @Override public String toString() { return "item " + item + String.format(" at %.1f %.1f %.1f", getX(), getY(), getZ()); }
}
