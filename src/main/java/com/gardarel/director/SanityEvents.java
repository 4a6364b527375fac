package com.gardarel.director;

import com.gardarel.entity.ShadowEntity;
import com.gardarel.registry.ModAttachments;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.NetherWartBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.StemBlock;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.TradeWithVillagerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "lost_memory")
public class SanityEvents {
    // Sanity lost per kill, hostile or not.
    private static final double KILL_HOSTILE = 0.4;
    private static final double KILL_PASSIVE = 1.0;

    @SubscribeEvent
    public static void onKill(LivingDeathEvent event) {
        // getEntity is the responsible entity, so projectile kills by a player count too.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        LivingEntity victim = event.getEntity();
        // Killing players or shadows costs nothing.
        if (victim instanceof Player || victim instanceof ShadowEntity) return;

        // Anything that doesn't implement Enemy, neutral mobs included, costs the passive rate.
        boolean hostile = victim instanceof Enemy;
        double cost = hostile ? KILL_HOSTILE : KILL_PASSIVE;
        // Clamped at 0, so a kill at 0.3 sanity leaves 0, not -0.7.
        double sanity = Math.max(0.0, player.getData(ModAttachments.SANITY) - cost);
        player.setData(ModAttachments.SANITY, sanity);

        // The guilt line: rare and quiet, only after killing something non-hostile.
        // No threshold on sanity at all — healthy players feel this too.
        if (!hostile && player.serverLevel().random.nextInt(8) == 0) {
            SanityEffects.guiltWhisper(player);
        }
    }

    // Per player: {start tick of the current minute, points given × 10}.
    private static final Map<UUID, long[]> DEED_BUDGET =
            new HashMap<>();
    /** Points per rolling minute, per player. */
    private static final double DEED_CAP_PER_MINUTE = 8.0;

    /** Restores sanity for a good deed, capped per player per minute. */
    public static void reward(ServerPlayer player, double amount) {
        long now = player.level().getGameTime();
        // b[1] counts tenths as a whole number, so repeated 0.5 rewards add exactly, 5 at a time.
        long[] b = DEED_BUDGET.computeIfAbsent(player.getUUID(), k -> new long[]{now, 0});
        // The window restarts on the first reward more than 1200 ticks (60 s) after its start, not
        // on every tick, or before its start (a world with an earlier clock).
        if (now - b[0] > 1200 || now < b[0]) { b[0] = now; b[1] = 0; }
        // For example, after four 2.0 trades b[1] is 80, so allowed is 0 and a fifth trade gives
        // nothing.
        double allowed = Math.max(0, DEED_CAP_PER_MINUTE - b[1] / 10.0);
        double give = Math.min(amount, allowed);
        // Zero or negative amounts also stop here and use no budget.
        if (give <= 0) return;
        b[1] += Math.round(give * 10);
        // Budget is spent even when the clamp at 100 absorbs the gain.
        double sanity = Math.min(100.0, player.getData(ModAttachments.SANITY) + give);
        player.setData(ModAttachments.SANITY, sanity);
    }

    /** Traders steady you. Medium. */
    @SubscribeEvent
    public static void onTrade(TradeWithVillagerEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) reward(player, 2.0);
    }

    /** Feeding an animal that isn't already in love or on breeding cooldown steadies you. */
    @SubscribeEvent
    public static void onFeed(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getLevel().isClientSide()) return;
        if (!(event.getTarget() instanceof Animal animal)) return;
        ItemStack stack = event.getItemStack();
        if (stack.isEmpty() || !animal.isFood(stack)) return;
        // getAge() > 0 is breeding cooldown. Babies have negative age and still count.
        if (animal.isInLove() || animal.getAge() > 0) return;
        reward(player, 1.0);
    }

    /** Planting crops, stems, saplings or nether wart steadies you. */
    @SubscribeEvent
    public static void onPlant(BlockEvent.EntityPlaceEvent event) {
        // A null entity fails the instanceof and returns here.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getLevel().isClientSide()) return;
        Block b = event.getPlacedBlock().getBlock();
        if (b instanceof CropBlock
                || b instanceof StemBlock
                || b instanceof SaplingBlock
                || b instanceof NetherWartBlock) {
            reward(player, 0.5);
        }
    }

    /**
     * Eating steadies you by the food's saturation, once the meal is finished.
     * Unpleasant foods give nothing.
     */
    private static final Map<UUID, Double> EATING = new HashMap<>();

    /**
     * Foods that carry negative effects give no comfort.
     */
    private static boolean comforting(ItemStack stack) {
        return !stack.is(Items.ROTTEN_FLESH)
                && !stack.is(Items.SPIDER_EYE)
                && !stack.is(Items.POISONOUS_POTATO)
                && !stack.is(Items.PUFFERFISH)
                && !stack.is(Items.CHICKEN);
    }

    @SubscribeEvent
    public static void onUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getItem();
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null && comforting(stack)) {
            // Saturation is clamped to 0.5..20, so 0 gives 0.5 and 25 gives 20. This goes around
            // reward(), so meals have no per-minute cap.
            EATING.put(player.getUUID(), Math.min(20.0, Math.max(0.5, food.saturation())));
        } else {
            // A later use of something else replaces any pending meal.
            EATING.remove(player.getUUID()); // a different food/drink: only the last counts
        }
    }

    @SubscribeEvent
    public static void onUseStop(LivingEntityUseItemEvent.Stop event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            EATING.remove(player.getUUID()); // stopped early = no meal, no comfort
        }
    }

    @SubscribeEvent
    public static void onUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Removed before use, so a finished meal pays out only once.
        Double gain = EATING.remove(player.getUUID());
        if (gain == null) return;
        double sanity = Math.min(100.0, player.getData(ModAttachments.SANITY) + gain);
        player.setData(ModAttachments.SANITY, sanity);
    }
}
