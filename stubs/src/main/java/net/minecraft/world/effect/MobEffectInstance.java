// Stand-in for Minecraft's MobEffectInstance: a plain host for the mod, not the game.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private int duration;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration;
        this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }

    public Holder<MobEffect> getEffect() { return effect; }

    /** One tick passes; false once it has run out. */
    public boolean tick() { return --duration > 0; }

    @Override public String toString() {
        return effect.value().name() + " " + duration + " ticks" + (visible || showIcon || ambient ? "" : " (hidden)");
    }
}
