// Stand-in for NeoForge's PlayerInteractEvent: a plain host for the mod, not NeoForge.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public BlockPos getPos() { return pos; }
    public Level getLevel() { return getEntity().level(); }
    public ItemStack getItemStack() { return getEntity().getMainHandItem(); }

    /** A right click on a block; cancelling stops the block's own use, with the result given. */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickBlock(Player player, BlockPos pos) { super(player, pos); }

        public void setCancellationResult(InteractionResult result) { cancellationResult = result; }
        public InteractionResult getCancellationResult() { return cancellationResult; }
    }

    /** A right click on an entity with the held item. */
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;

        public EntityInteract(Player player, Entity target) {
            super(player, target.blockPosition());
            this.target = target;
        }

        public Entity getTarget() { return target; }
    }
}
