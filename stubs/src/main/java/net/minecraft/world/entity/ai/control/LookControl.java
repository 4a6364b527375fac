// Stand-in for Minecraft's LookControl: a plain host for the mod, not the game.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns its mob's head toward a target, at most the given degrees a tick. */
public class LookControl {
    private final Mob mob;
    private Entity target;
    private float maxYaw, maxPitch;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Entity entity, float maxYaw, float maxPitch) {
        target = entity;
        this.maxYaw = maxYaw;
        this.maxPitch = maxPitch;
    }

    public void tick() {
        if (target == null) return;
        double dx = target.getX() - mob.getX(), dz = target.getZ() - mob.getZ();
        double dy = target.getEyeY() - mob.getEyeY();
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.setYHeadRot(mob.getYHeadRot() + clampedTurn(mob.getYHeadRot(), yaw, maxYaw));
        mob.setXRot(mob.getXRot() + clampedTurn(mob.getXRot(), pitch, maxPitch));
        target = null;
    }

    private static float clampedTurn(float from, float to, float max) {
        float diff = ((to - from) % 360 + 540) % 360 - 180;
        return Math.max(-max, Math.min(max, diff));
    }
}
