// Stand-in for Minecraft's LivingEntity: a plain host for the mod, not the game.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Health from the type's attributes, effects, hands, sleep, damage and death. */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, Double> attributes;
    private float health;
    private int armor;
    private float yBodyRot, yHeadRot;
    private boolean dead;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;
    private BlockPos sleepingPos;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = DefaultAttributes.getSupplier(type).values();
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        Double value = attributes.get(attribute);
        if (value == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().name());
        return value;
    }

    public float getHealth() { return health; }
    public void setHealth(float value) { health = Math.max(0, Math.min(getMaxHealth(), value)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public int getArmorValue() { return armor; }
    public void setArmorValue(int armor) { this.armor = armor; }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }
    @Override public boolean isPushable() { return isAlive(); }

    public float getYHeadRot() { return yHeadRot; }
    public void setYHeadRot(float yaw) { yHeadRot = yaw; }
    public void setYBodyRot(float yaw) { yBodyRot = yaw; }

    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getOffhandItem() { return offHand; }
    public void setItemInHand(ItemStack stack) { mainHand = stack; }
    public void setOffhandItem(ItemStack stack) { offHand = stack; }

    public boolean isSleeping() { return sleepingPos != null; }
    public BlockPos getSleepingPos() { return sleepingPos; }
    protected void setSleepingPos(BlockPos pos) { sleepingPos = pos; }

    public boolean addEffect(MobEffectInstance effect) {
        // An effect replaces any earlier one of the same kind and always counts as added, unlike
        // Minecraft, which can refuse an effect and merges a new one with the old by amplifier and
        // duration.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    /** A ray from eye to eye that no block with collision stops, within 128 blocks. */
    public boolean hasLineOfSight(Entity other) {
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        return from.distanceTo(to) <= 128.0 && level().clearLine(from, to);
    }

    @Override public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) return false;
        // Damage comes straight off health, and armor and the short invulnerability after a hit
        // play no part, unlike Minecraft, which reduces damage by armor and ignores repeated hits
        // within that window.
        setHealth(health - event.getAmount());
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Posts the death event; unless it is cancelled the entity dies (a mob is then removed). */
    public void die(DamageSource source) {
        if (dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            if (health <= 0) health = 1;
            return;
        }
        dead = true;
        health = 0;
        // A non-player is removed at once, unlike Minecraft, where a dead mob stays for its death
        // animation before it is removed.
        if (!(this instanceof net.minecraft.world.entity.player.Player)) discard();
    }

    @Override public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
        if (!level().isClientSide && isAlive()) aiStep();
    }

    /** The server's step of whatever drives this entity. */
    protected void aiStep() {}
}
