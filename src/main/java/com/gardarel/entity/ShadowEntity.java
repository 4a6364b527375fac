package com.gardarel.entity;

import com.gardarel.director.Advancements;
import com.gardarel.director.HomeHaunter;
import com.gardarel.director.SanityEffects;
import com.gardarel.director.Thoughts;
import com.gardarel.network.Cues;
import com.gardarel.registry.ModSounds;
import com.gardarel.world.StalkerData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A figure that only moves while nobody is looking at it.
 * <p>
 * It quietly paces toward the nearest player. Stare at it and it freezes; stare
 * long enough and it vanishes in smoke. Other modes make it chase, loom over a
 * sleeping player, or tunnel toward one through stone.
 */
public class ShadowEntity extends PathfinderMob {

    /** Ticks of continuous stare before it can no longer stand being watched. */
    private static final int STARE_LIMIT_TICKS = 50;
    /** Default lifetime in ticks. */
    private static final int MAX_LIFETIME_TICKS = 20 * 180;
    /** ~30° stare cone. */
    private static final double WATCH_CONE = 0.87;
    private static final double NOTICE_RANGE = 80.0;

    /** Ticks spent under a player's gaze; eases back down while unobserved. */
    private int watchedTicks = 0;
    /**
     * Blocks from the nearest player at which NORMAL stops pathing and just stands.
     */
    private double stopDistance = 24.0;
    /** NORMAL paces; CHASE closes the distance and grabs for one breath, then leaves. */
    public enum Mode { NORMAL, CHASE, LOOM, DIG }
    private Mode mode = Mode.NORMAL;
    private int maxAge = MAX_LIFETIME_TICKS;
    /** Vanishes the instant a viewer steps within this radius (<= 0 disables). */
    private double vanishWithin = 0.0;
    /** LOOM: it has to see you sleep before it leaves you a note. */
    private boolean hasSlept = false;
    private int awakeTicks = 0;
    /** LOOM: how long the current pose lasts before it snaps to a new one. */
    private int twitchHold = 0;
    /** DIG: ticks until the next mined step. */
    private int digCooldown = 0;
    /** The chaser may actually hurt you when it reaches you. */
    private boolean hurts = false;
    private String origin = "";
    private float twitchYaw = 0.0F;
    private float twitchPitch = 0.0F;

    public ShadowEntity(EntityType<? extends ShadowEntity> type, Level level) {
        super(type, level);
        // Drops no experience when killed.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.FOLLOW_RANGE, 64.0);
    }

    public void setStopDistance(double stopDistance) {
        this.stopDistance = stopDistance;
    }

    public void setPeek(int maxAge, double vanishWithin) {
        this.maxAge = maxAge;
        this.vanishWithin = vanishWithin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String origin() {
        return origin;
    }

    public void setHurts(boolean hurts) {
        this.hurts = hurts;
    }

    /** True when the figure carries the custom name "Herobrine". */
    public boolean isHerobrine() {
        return this.hasCustomName() && "Herobrine".equals(this.getCustomName().getString());
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        if (mode == Mode.LOOM) {
            this.setNoAi(true); // planted stock still; only the head turns
        }
        if (mode == Mode.DIG) {
            this.setNoAi(true);
            this.setNoGravity(true);
            this.noPhysics = true; // it doesn't walk, it tunnels
        }
    }

    /** The mode is saved, so a LOOM or DIG figure saved without AI comes back in its own mode. */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Mode", mode.name());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Mode")) setMode(Mode.valueOf(tag.getString("Mode")));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(this.level() instanceof ServerLevel level)) return;
        // LOOM bypasses maxAge and vanishWithin here; its only limits are the 20-block range and
        // the 700-tick cap in tick().
        if (mode == Mode.LOOM) return; // LOOM is driven from tick()
        Player nearest = level.getNearestPlayer(this, NOTICE_RANGE);
        // Default maxAge of 3600 ticks is three minutes. With no player within 80 blocks it leaves
        // at once.
        if (nearest == null || this.tickCount > maxAge) {
            vanish(false);
            return;
        }
        if (vanishWithin > 0 && this.distanceTo(nearest) < vanishWithin) {
            vanish(false);
            return;
        }
        if (mode == Mode.CHASE) { chaseStep(nearest); return; }

        // Check for watchers before any locomotion so it never moves while observed.
        boolean watching = false;
        for (ServerPlayer p : level.players()) {
            // Squared range matches NOTICE_RANGE, so this compares without a square root.
            // Spectators never freeze it.
            if (!p.isSpectator() && this.distanceToSqr(p) < 80.0 * 80.0 && isWatchedBy(p)) {
                watching = true;
                break;
            }
        }
        if (watching) {
            watchedTicks++;
            // Frozen by the gaze: stop dead and don't move a block.
            this.getNavigation().stop();
            // Horizontal motion is zeroed but vertical motion is kept, so a watched figure still
            // falls.
            this.setDeltaMovement(0, this.getDeltaMovement().y, 0); // gravity only
            // 50 ticks is two and a half seconds of accumulated stare.
            if (watchedTicks >= STARE_LIMIT_TICKS) {
                vanish(true); // was seen — could not bear it
            }
            return;
        }

        // The count rises by 1 per watched tick and falls by 2 per unwatched tick. After 40
        // watched ticks, 20 unwatched ones bring it back to 0. Glancing away briefly therefore
        // delays the vanish but does not reset it at once.
        watchedTicks = Math.max(0, watchedTicks - 2); // relax when unobserved
        this.getLookControl().setLookAt(nearest, 30.0F, 30.0F);
        if (this.distanceTo(nearest) > stopDistance) {
            // 0.9 times the 0.22 base speed: a slow pace that stops once within stopDistance.
            this.getNavigation().moveTo(nearest, 0.9);
        } else {
            this.getNavigation().stop();
        }
    }

    /** Blocks it will tunnel through. No spawners. */
    public static boolean diggable(BlockState s) {
        return s.is(BlockTags.BASE_STONE_OVERWORLD) || s.is(BlockTags.DIRT)
                || s.is(Blocks.GRAVEL) || s.is(BlockTags.SAND) || s.is(Blocks.CLAY)
                || s.is(Blocks.DRIPSTONE_BLOCK) || s.is(Blocks.CALCITE)
                || s.is(BlockTags.COAL_ORES) || s.is(BlockTags.IRON_ORES)
                || s.is(BlockTags.COPPER_ORES) || s.is(BlockTags.GOLD_ORES)
                || s.is(BlockTags.REDSTONE_ORES) || s.is(BlockTags.LAPIS_ORES)
                || s.is(BlockTags.DIAMOND_ORES) || s.is(BlockTags.EMERALD_ORES);
    }

    /** True if any neighbour of {@code c} holds a fluid. */
    private static boolean touchesFluid(ServerLevel level, BlockPos c) {
        for (Direction d : Direction.values()) {
            if (!level.getFluidState(c.relative(d)).isEmpty()) return true;
        }
        return false;
    }

    /** Tunnels toward the nearest player one block at a time, two blocks tall. */
    private void digStep(ServerLevel level) {
        ServerPlayer target = null;
        double best = 80.0 * 80.0;
        for (ServerPlayer p : level.players()) {
            double d = this.distanceToSqr(p);
            if (d < best) { best = d; target = p; }
        }
        // Only players within 80 blocks are considered. The tunnel gives up after 1800 ticks (90
        // seconds).
        if (target == null || this.tickCount > 600 * 3) { vanish(false); return; }

        BlockPos cur = this.blockPosition();
        int dx = target.getBlockX() - cur.getX();
        int dz = target.getBlockZ() - cur.getZ();
        int dy = target.getBlockY() - cur.getY();

        // Reaching within 3 blocks horizontally (x plus z) and 3 vertically counts as arrival.
        if (Math.abs(dx) + Math.abs(dz) <= 3 && Math.abs(dy) <= 3) {
            Cues.play(target, ModSounds.JUMPSCARE, 1.0F);
            SanityEffects.blind(target, 20);
            vanish(false);
            return;
        }

        // Moves along the dominant axis only, never diagonally. A tie goes to the x axis.
        Direction dir = Math.abs(dx) >= Math.abs(dz)
                ? (dx > 0 ? Direction.EAST : Direction.WEST)
                : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
        float yawFace = dir.toYRot();
        this.setYRot(yawFace);
        this.setYBodyRot(yawFace);
        this.setYHeadRot(yawFace);
        this.setXRot(0.0F);
        this.setDeltaMovement(Vec3.ZERO);
        // Pre-decrement: starting at 0 it reaches -1, so the first step happens on the first tick.
        // After a cooldown of 10 it waits 9 ticks and steps on the 10th. Facing is still updated
        // on every waiting tick.
        if (--digCooldown > 0) return;

        BlockPos next = cur.relative(dir);
        // Height changes only when the target is 2 or more blocks above or below. Smaller offsets
        // keep it level instead of making it stair-step.
        if (dy >= 2) next = next.above();       // climb as it tunnels up
        else if (dy <= -2) next = next.below(); // or sink down after you

        List<BlockPos> cells = new ArrayList<>();
        cells.add(next);
        cells.add(next.above());
        // A rising step needs the block above its current head cleared too, or the two-tall body
        // would clip through it while stepping up. Sinking needs no extra cell.
        if (next.getY() > cur.getY()) cells.add(cur.above(2)); // headroom for the rising step

        // Check every cell before breaking any: give up rather than open into fluid or undiggable blocks.
        for (BlockPos c : cells) {
            BlockState st = level.getBlockState(c);
            if (st.isAir()) continue;
            if (!diggable(st) || touchesFluid(level, c)) { vanish(false); return; }
        }
        boolean broke = false;
        for (BlockPos c : cells) {
            if (!level.getBlockState(c).isAir()) {
                level.destroyBlock(c, false); // no drops — it doesn't leave anything behind
                broke = true;
            }
        }
        // Snaps to the block centre. With noPhysics and no gravity it stays exactly where it is
        // placed.
        this.setPos(next.getX() + 0.5, next.getY(), next.getZ() + 0.5);
        digCooldown = broke ? 10 : 3; // longer pause after breaking blocks
    }

    /** The chaser: a fast beeline that scares the player on contact and vanishes.
     *  If it hasn't reached them within thirty seconds, it dissolves. */
    private void chaseStep(Player target) {
        if (this.tickCount > 600) { vanish(false); return; }
        this.getLookControl().setLookAt(target, 60.0F, 60.0F);
        // Repaths every third tick instead of every tick. The speed factor multiplies the 0.22
        // base movement speed.
        if ((this.tickCount % 3) == 0) this.getNavigation().moveTo(target, 1.9);
        if (this.distanceTo(target) < 2.2F) {
            if (target instanceof ServerPlayer sp) {
                Cues.play(sp, ModSounds.JUMPSCARE, 1.0F);
                SanityEffects.blind(sp, 20);
                Advancements.grant(sp, "who_is_that");
                Advancements.grant(sp, "chase");
                if (hurts) {
                    // Damage is capped at 6 and at health minus 1, so the grab never kills. At 4
                    // health it deals 3 and leaves 1; at 1 health or less it deals nothing and
                    // hurt() is skipped.
                    float dmg = Math.min(6.0F, Math.max(0.0F, sp.getHealth() - 1.0F));
                    if (dmg > 0) sp.hurt(this.damageSources().mobAttack(this), dmg);
                }
                if (this.level() instanceof ServerLevel sl) {
                    Thoughts.thinkLater(sl, sp, Thoughts.AFTER_CHASE, 80 + this.random.nextInt(80), 0.7);
                }
            }
            vanish(false);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) return;

        if (this.level() instanceof ServerLevel level) {
            if (mode == Mode.NORMAL) {
                // Keep facing the nearest player.
                Player watched = level.getNearestPlayer(this, NOTICE_RANGE);
                if (watched != null) {
                    double dx = watched.getX() - this.getX();
                    double dz = watched.getZ() - this.getZ();
                    double dy = watched.getEyeY() - this.getEyeY();
                    // atan2 gives the angle from the +x axis. Subtracting 90° turns it into the
                    // entity yaw used here, where 0 faces +z. A player straight at +z gives atan2
                    // = 90°, so yaw is 0.
                    float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
                    // Negated so that a player above gives a negative pitch, which tilts the head
                    // up.
                    float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));
                    this.setYRot(yaw);
                    this.setYBodyRot(yaw);
                    this.setYHeadRot(yaw);
                    this.setXRot(pitch);
                }
                return;
            }
            if (mode == Mode.DIG) { digStep(level); return; }
            if (mode != Mode.LOOM) return;

            ServerPlayer target = null;
            // LOOM only reacts to players within 20 blocks. Spectators are not excluded.
            double best = 20.0 * 20.0;
            for (ServerPlayer p : level.players()) {
                double d = this.distanceToSqr(p);
                if (d < best) { best = d; target = p; }
            }
            // 700 ticks (35 seconds) is the hard cap on a LOOM visit.
            if (target == null || this.tickCount > 700) { vanish(false); return; }

            if (target.isSleeping()) {
                hasSlept = true;
                awakeTicks = 0;
            } else if (++awakeTicks > (hasSlept ? 0 : 400)) {
                // leaves as soon as the player wakes after sleeping, or after 400 awake ticks otherwise
                if (hasSlept) {
                    HomeHaunter.dropNoteAt(level, this.blockPosition(), HomeHaunter.randomSleepNote(this.random));
                    Thoughts.thinkLater(level, target, Thoughts.AFTER_LOOM, 100 + this.random.nextInt(100), 0.8);
                }
                vanish(false);
                return;
            }

            float yaw = (float) (Mth.atan2(target.getZ() - this.getZ(), target.getX() - this.getX())
                    * (180.0 / Math.PI)) - 90.0F;
            if (twitchHold > 0) {
                twitchHold--; // hold the current pose
            } else if (this.random.nextInt(4) == 0) {
                // mostly a small twist, but rarely a huge, sudden head turn
                boolean big = this.random.nextInt(6) == 0;
                // Offsets are centred on zero. A big twitch turns the head up to ±85° of yaw and
                // ±40° of pitch; a small one up to ±40° and ±25°.
                twitchYaw = (this.random.nextFloat() - 0.5F) * (big ? 170.0F : 80.0F);
                twitchPitch = (this.random.nextFloat() - 0.5F) * (big ? 80.0F : 50.0F);
                twitchHold = 1 + this.random.nextInt(3); // each long enough to be seen as a hard freeze
            } else {
                twitchYaw = 0.0F;
                twitchPitch = 0.0F;
            }

            this.setYRot(yaw);
            this.setYBodyRot(yaw);
            this.setYHeadRot(yaw + twitchYaw);
            // With a big twitch the final pitch can range from -15° to 65°.
            this.setXRot(25.0F + twitchPitch); // head tilted down

        }
    }

    /** True if {@code player} is looking at this figure AND can see it (not a wall). */
    private boolean isWatchedBy(Player player) {
        Vec3 look = player.getViewVector(1.0F).normalize();
        Vec3 to = new Vec3(this.getX() - player.getX(),
                this.getEyeY() - player.getEyeY(),
                this.getZ() - player.getZ());
        double dist = to.length();
        // When the player's eye and the figure's eye coincide there is no direction to normalise,
        // so this counts as being watched and avoids dividing by zero.
        if (dist < 0.0001) return true;
        double dot = look.dot(to.scale(1.0 / dist));
        // Both vectors are unit length, so the dot product is the cosine of the angle between
        // them. Above 0.87 means within about 30° of where the player looks. The line-of-sight
        // raycast only runs once the angle test passes.
        return dot > WATCH_CONE && player.hasLineOfSight(this);
    }

    /**
     * Dissolve into smoke. When {@code wasSeen}, this counts as a confirmed sighting;
     * the very first one plays a warning to nearby players.
     */
    private void vanish(boolean wasSeen) {
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SMOKE,
                    this.getX(), this.getY() + 1.0, this.getZ(),
                    12, 0.3, 0.8, 0.3, 0.01);
            if (wasSeen) {
                // The witness is the nearest player within 60 blocks, and only if that player is a
                // ServerPlayer.
                ServerPlayer witness = level.getNearestPlayer(this, 60.0) instanceof ServerPlayer p ? p : null;
                if (witness != null) {
                    Thoughts.thinkLater(level, witness, Thoughts.AFTER_PEEK, 60 + this.random.nextInt(60), 0.35);
                }
                StalkerData data = StalkerData.get(level);
                // Read the count before recording this sighting; afterwards it would already be at
                // least 1 and the warning would never play.
                boolean firstEver = data.sightings() == 0;
                data.recordSighting(level.getGameTime());
                if (firstEver) {
                    for (ServerPlayer p : level.players()) {
                        // The first-sighting warning reaches only players in this level within 100
                        // blocks of the figure.
                        if (this.distanceToSqr(p) < 100.0 * 100.0) {
                            Cues.play(p, ModSounds.WARNING, 0.6F);
                        }
                    }
                }
            }
        }
        this.discard();
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Ignores every damage source except those tagged as bypassing invulnerability.
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState block) {
        // No footsteps.
    }
}
