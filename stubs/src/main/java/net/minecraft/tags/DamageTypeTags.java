// Stand-in for Minecraft's DamageTypeTags: a plain host for the mod, not the game.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Members are added by DamageSources as it creates the types. */
public final class DamageTypeTags {
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY =
            TagKey.create(ResourceLocation.withDefaultNamespace("bypasses_invulnerability"));

    private DamageTypeTags() {}
}
