// Stand-in for Minecraft's PathNavigation: a plain host for the mod, not the game.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Walks its mob straight at a target, at the speed factor times the mob's movement speed. */
public class PathNavigation {
    private final Mob mob;
    private Entity targetEntity;
    private Vec3 targetPos;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean moveTo(Entity entity, double speed) {
        targetEntity = entity;
        targetPos = null;
        this.speed = speed;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        targetEntity = null;
        targetPos = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public void stop() { targetEntity = null; targetPos = null; }

    public boolean isDone() { return targetEntity == null && targetPos == null; }

    public void tick() {
        if (targetEntity != null && !targetEntity.isAlive()) stop();
        if (isDone()) return;
        Vec3 to = targetEntity != null ? targetEntity.position() : targetPos;
        double dx = to.x - mob.getX(), dz = to.z - mob.getZ();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5) {
            stop();
            return;
        }
        double step = Math.min(dist, speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        // Walks in a straight line with no path search, so blocks in the way are not walked
        // around, and moveTo never fails, unlike Minecraft, which follows a computed path.
        mob.setDeltaMovement(dx / dist * step, mob.getDeltaMovement().y, dz / dist * step);
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        mob.setYRot(yaw);
        mob.setYBodyRot(yaw);
    }
}
