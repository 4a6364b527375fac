// Stand-in for Minecraft's MobEffects: a plain host for the mod, not the game.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect("slowness"));
    public static final Holder<MobEffect> BLINDNESS = Holder.direct(new MobEffect("blindness"));
    public static final Holder<MobEffect> DARKNESS = Holder.direct(new MobEffect("darkness"));

    private MobEffects() {}
}
