// Stand-in for Minecraft's DamageSources: a plain host for the mod, not the game.
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Only three fixed types here; the game reads damage types from a registry.
 */
public class DamageSources {
    private static final DamageType MOB = new DamageType("mob");
    private static final DamageType PLAYER = new DamageType("player");
    private static final DamageType GENERIC_KILL = new DamageType("genericKill");

    static {
        DamageTypeTags.BYPASSES_INVULNERABILITY.add(GENERIC_KILL);
    }

    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER, player); }
    public DamageSource genericKill() { return new DamageSource(GENERIC_KILL, null); }
}
