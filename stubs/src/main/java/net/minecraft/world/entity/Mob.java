// Stand-in for Minecraft's Mob: a plain host for the mod, not the game.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/** A living entity with AI: each tick runs its own step, then walks toward its navigation target. */
public abstract class Mob extends LivingEntity {
    protected int xpReward;
    private boolean noAi;
    private LivingEntity target;
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public LivingEntity getTarget() { return target; }
    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("NoAI", noAi);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setNoAi(tag.getBoolean("NoAI"));
    }

    protected void customServerAiStep() {}

    /** A mob without AI stands as it is placed, gravity included. */
    @Override protected void travel() {
        if (!noAi) super.travel();
    }

    @Override protected void aiStep() {
        if (noAi) return;
        customServerAiStep();
        navigation.tick();
        lookControl.tick();
    }
}
