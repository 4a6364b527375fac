// Stand-in for Minecraft's Level: a plain host for the mod, not the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** What the server's and the client's levels share: the clock, the sun, and queries over blocks and entities. */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.<Level>createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")),
            ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final DamageSources damageSources = new DamageSources();
    protected long gameTime, dayTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension, RandomSource random) {
        this.isClientSide = clientSide;
        this.dimension = dimension;
        this.random = random;
    }

    @Override public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public void setGameTime(long time) { gameTime = time; }

    /** The sun's place in the sky, 0 to 1 from noon: a quarter day of offset eased toward dawn and dusk. */
    public float getTimeOfDay(float partialTick) {
        double d = ((dayTime / 24000.0 - 0.25) % 1.0 + 1.0) % 1.0;
        double eased = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + eased) / 3.0f;
    }

    /** How many light levels the sky has lost: 0 at day, 11 at deep night. */
    public int getSkyDarken() {
        double bright = 1.0 - (Mth.cos(getTimeOfDay(1f) * (float) Math.PI * 2f) * 2.0 + 0.5);
        return (int) (Mth.clamp(bright, 0.0, 1.0) * 11.0);
    }

    public boolean isDay() { return dimension == OVERWORLD && getSkyDarken() < 4; }

    public abstract BlockState getBlockState(BlockPos pos);

    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);

    public abstract List<? extends Player> players();

    public abstract List<Entity> getAllEntities();

    public abstract void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (!e.isRemoved() && type.isInstance(e) && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    /** The nearest living, non-spectator player within the distance (any distance when it is negative). */
    public Player getNearestPlayer(Entity from, double maxDistance) {
        Player best = null;
        double bestSq = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Player p : players()) {
            double d = p.distanceToSqr(from);
            if (p.isAlive() && !p.isSpectator() && d < bestSq) { best = p; bestSq = d; }
        }
        return best;
    }

    /** True when a straight line between the points crosses no block with collision. */
    public boolean clearLine(Vec3 from, Vec3 to) {
        Vec3 step = to.subtract(from);
        int n = (int) Math.ceil(step.length() * 8);
        for (int i = 1; i < n; i++) {
            Vec3 p = from.add(step.scale((double) i / n));
            if (getBlockState(BlockPos.containing(p.x, p.y, p.z)).getBlock().hasCollision()) return false;
        }
        return true;
    }

}
