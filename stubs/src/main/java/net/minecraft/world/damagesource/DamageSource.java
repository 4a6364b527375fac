// Stand-in for Minecraft's DamageSource: a plain host for the mod, not the game.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity causing;

    public DamageSource(DamageType type, Entity causing) { this.type = type; this.causing = causing; }

    public DamageType type() { return type; }
    public Entity getEntity() { return causing; }
    public boolean is(TagKey<DamageType> tag) { return tag.contains(type); }

    @Override public String toString() { return type.msgId() + (causing != null ? " by " + causing.getName().getString() : ""); }
}
