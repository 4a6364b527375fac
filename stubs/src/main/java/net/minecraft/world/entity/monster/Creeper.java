// Stand-in for Minecraft's Creeper: a plain host for the mod, not the game.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Walks at the nearest survival player within 16 blocks, swells within 3 and bursts after 30 ticks of swelling. */
public class Creeper extends PathfinderMob implements Enemy {
    private int swell;
    private int swellDir = -1;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public void setSwellDir(int dir) { swellDir = dir; }

    @Override protected void customServerAiStep() {
        Player target = level().getNearestPlayer(this, 16.0);
        if (target != null && target.isCreative()) target = null;
        setTarget(target);
        if (target == null) {
            setSwellDir(-1);
            return;
        }
        getNavigation().moveTo(target, 1.0);
        setSwellDir(distanceTo(target) < 3.0 ? 1 : -1);
    }

    @Override public void tick() {
        super.tick();
        swell = Math.max(0, swell + swellDir);
        if (swell >= 30 && isAlive()) {
            for (Player p : level().players()) {
                if (p.distanceTo(this) < 4.0) p.hurt(damageSources().mobAttack(this), 12.0f);
            }
            discard();
        }
    }
}
