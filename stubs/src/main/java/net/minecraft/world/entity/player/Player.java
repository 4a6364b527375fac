// Stand-in for Minecraft's Player: a plain host for the mod, not the game.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/** A player: name, game mode, food, inventory, sprinting and sleep. Players move only as they are told. */
public abstract class Player extends LivingEntity {
    private final String name;
    private GameType gameMode = GameType.SURVIVAL;
    private final FoodData foodData = new FoodData();
    private final List<ItemStack> inventory = new ArrayList<>();
    private boolean sprinting;
    private int sleepCounter;

    protected Player(Level level, String name, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(uuid);
    }

    @Override public Component getName() { return Component.literal(name); }
    @Override public float getEyeHeight() { return 1.62f; }
    public GameType gameMode() { return gameMode; }
    public void setGameMode(GameType mode) { gameMode = mode; }
    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public FoodData getFoodData() { return foodData; }
    public List<ItemStack> getInventory() { return inventory; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public int getSleepTimer() { return sleepCounter; }

    public boolean addItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // The stack is appended to an unbounded list, so stacks never merge and the inventory is
        // never full, unlike Minecraft's fixed slots, which merge stacks and refuse when full.
        inventory.add(stack);
        return true;
    }

    /** Creative and spectator players take only damage that bypasses invulnerability. */
    @Override public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source)
                || (gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR) && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /** Lies down in the bed at night; by day it refuses. */
    public boolean startSleepInBed(BlockPos bed) {
        // Only daylight is checked, unlike Minecraft, which also allows sleep in thunderstorms and
        // refuses when the bed is too far or monsters are near.
        if (level().isDay()) {
            displayClientMessage(Component.literal("You can sleep only at night and during thunderstorms"), true);
            return false;
        }
        setSleepingPos(bed);
        sleepCounter = 0;
        setPos(bed.getX() + 0.5, bed.getY() + 0.6, bed.getZ() + 0.5);
        return true;
    }

    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        BlockPos bed = getSleepingPos();
        setSleepingPos(null);
        sleepCounter = 0;
        // Both flags are ignored here, unlike Minecraft, which uses them to decide how the sleep
        // timer and the level's sleeping count are updated.
        if (bed != null) setPos(bed.getX() + 0.5, bed.getY() + 1, bed.getZ() + 0.5);
    }

    public abstract void sendSystemMessage(Component message);

    public abstract void displayClientMessage(Component message, boolean actionBar);

    /** Players are moved by their owner, not by physics. */
    @Override protected void travel() {}

    @Override public void tick() {
        super.tick();
        if (isSleeping()) {
            if (sleepCounter < 100) sleepCounter++;
            if (!level().isClientSide && level().isDay()) stopSleepInBed(false, true);
        }
    }
}
