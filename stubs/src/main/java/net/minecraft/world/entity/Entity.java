// Stand-in for Minecraft's Entity: a plain host for the mod, not the game.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

/** Position, rotation, motion with gravity and block collision, tags, names and attached data. */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround, removed, noGravity;
    public boolean noPhysics;
    public int tickCount;
    /**
     * Seeded from the UUID drawn at construction; the game gives each entity an unseeded source.
     */
    protected final RandomSource random = RandomSource.create(uuid.getMostSignificantBits());
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level instanceof ServerLevel sl ? sl.getServer() : null; }
    public DamageSources damageSources() { return level.damageSources(); }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return Mth.floor(x); }
    public int getBlockY() { return Mth.floor(y); }
    public int getBlockZ() { return Mth.floor(z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public float getEyeHeight() { return type.getHeight() * 0.85f; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + type.getHeight(), z + w);
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yaw) { yRot = yaw; }
    public void setXRot(float pitch) { xRot = pitch; }
    /**
     * The partial tick is ignored here; the game blends the previous and current rotation by it.
     */
    public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(xRot, yRot); }
    public Vec3 getLookAngle() { return getViewVector(1.0f); }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        yRot = yaw;
        xRot = pitch;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { deltaMovement = motion; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public void discard() { removed = true; }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public boolean isSpectator() { return false; }
    public boolean isPushable() { return false; }
    public boolean isUnderWater() { return level.getFluidState(BlockPos.containing(x, getEyeY(), z)).fluid().equals("water"); }

    public Component getName() {
        return customName != null ? customName : Component.literal(String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)));
    }
    public boolean hasCustomName() { return customName != null; }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }

    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }
    public Set<String> getTags() { return tags; }

    public boolean hurt(DamageSource source, float amount) { return false; }
    /**
     * Only removal makes an entity invulnerable here; the game also checks its invulnerable flag,
     * creative players and the bypass tag.
     */
    public boolean isInvulnerableTo(DamageSource source) { return removed; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.defaultValue()); }
    public <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
    public <T> T setData(Supplier<AttachmentType<T>> type, T value) { return setData(type.get(), value); }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T value) {
        T old = (T) attachments.put(type, value);
        onDataChanged(type, value);
        return old;
    }

    public Map<AttachmentType<?>, Object> attachments() { return attachments; }

    /** Called after attached data changes; the server's players sync it to their client. */
    protected <T> void onDataChanged(AttachmentType<T> type, T value) {}

    /** Writes the entity's place, turn, id, tags, name and gravity, then what its class adds. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position and UUID use these keys instead of the game's Pos list and UUID int array, so
        // neither format reads the other.
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putLong("UUIDMost", uuid.getMostSignificantBits());
        tag.putLong("UUIDLeast", uuid.getLeastSignificantBits());
        ListTag list = new ListTag();
        for (String t : tags) list.add(StringTag.valueOf(t));
        tag.put("Tags", list);
        if (customName != null) tag.putString("CustomName", customName.getString());
        tag.putBoolean("NoGravity", noGravity);
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads back what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"), tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        uuid = new UUID(tag.getLong("UUIDMost"), tag.getLong("UUIDLeast"));
        ListTag list = tag.getList("Tags", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        // The name comes back as plain literal text; the game stores the full component, keeping
        // translations and styles.
        if (tag.contains("CustomName")) customName = Component.literal(tag.getString("CustomName"));
        noGravity = tag.getBoolean("NoGravity");
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {}

    protected void readAdditionalSaveData(CompoundTag tag) {}

    public void tick() {
        tickCount++;
        travel();
    }

    /** Moves by the motion: gravity unless switched off, a one-block step up, walls and floors in the way. */
    protected void travel() {
        Vec3 d = deltaMovement;
        if (noPhysics) {
            setPos(x + d.x, y + d.y, z + d.z);
            return;
        }
        double vy = noGravity ? d.y : d.y - 0.08;
        BlockPos before = blockPosition();
        double nx = x + d.x, nz = z + d.z, ny = y;
        // Collision samples only the blocks at the entity's position and one above, not its
        // bounding box as in the game, so width never matters.
        if (blocked(nx, ny, nz)) {
            // A full block is climbed whenever on ground, where the game limits each entity to its
            // own step height.
            if (onGround && !blocked(nx, ny + 1, nz)) ny += 1;
            else { nx = x; nz = z; }
        }
        double fallTo = ny + vy;
        if (vy < 0 && solid(nx, fallTo, nz)) {
            fallTo = Math.floor(fallTo) + 1;
            vy = 0;
        }
        onGround = vy == 0 && solid(nx, fallTo - 0.01, nz);
        setPos(nx, fallTo, nz);
        deltaMovement = new Vec3(d.x * 0.6, vy * 0.98, d.z * 0.6);
        BlockPos after = blockPosition();
        if (onGround && !after.equals(before)) playStepSound(after.below(), level.getBlockState(after.below()));
    }

    private boolean solid(double px, double py, double pz) {
        return level.getBlockState(BlockPos.containing(px, py, pz)).getBlock().hasCollision();
    }

    private boolean blocked(double px, double py, double pz) { return solid(px, py, pz) || solid(px, py + 1, pz); }

    protected void playStepSound(BlockPos pos, BlockState block) {
        // The same stone step sound plays on every block here; the game picks the sound from the
        // block stepped on.
        level.playSound(null, x, y, z, SoundEvents.STONE_STEP, SoundSource.BLOCKS, 0.15f, 1.0f);
    }

    @Override public String toString() {
        return getName().getString() + String.format(" at %.1f %.1f %.1f", x, y, z);
    }
}
