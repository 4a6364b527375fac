/*
 * Chooses and builds the mod's structures, or a short line of soul torches, near players who are
 * under open sky. tick rate-limits this per player with a stored next-allowed time and a random
 * roll. It then calls pick, which makes a weighted choice among template names listed from
 * resources, filtered by biome and per-world caps. place tries up to 30 random spots ahead of or
 * behind the player, rejects spots that tooClose or checkArea refuse, fills dirt under the
 * footprint, places the template and records it in StalkerData. That record is what later tooClose
 * and cap checks count. The trail goes through placeTrail and is never recorded.
 */
package com.gardarel.director;

import com.gardarel.world.StalkerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Places the mod's structure templates (and the torch trail) in the open
 * near players, on natural, fairly level ground.
 */
public class StructureEvents {
    /** Not a template: a short line of soul torches pointing toward the
     *  nearest home. */
    public static final String TRAIL = "trail";
    /**
     * The minimum distance from a new structure to any recorded structure of any kind. It is also
     * the default same-kind spacing in ruleFor.
     */
    private static final int MIN_SPACING = 80;
    private static final int HOME_CLEARANCE = 24;   // min distance from a home
    private static final int MAX_STRUCTURES = 30;   // hard world cap

    /**
     * Per player, the game time before which tick places nothing. It is never cleared, so the
     * schedule lasts as long as the server process.
     */
    private static final Map<UUID, Long> NEXT = new HashMap<>();

    /** weight, allowed biome, max of this kind in the world (0 = unlimited),
     *  min same-kind spacing, weight boost near villagers. */
    private enum BiomeKind { ANY, SNOWY, DESERT, NOT_SNOWY_OR_DESERT }
    /**
     * max counts recorded structures with the same id. spacing is a same-kind distance checked
     * alongside MIN_SPACING, so a value below 80 adds nothing.
     */
    private record Rule(double weight, BiomeKind biome, int max, int spacing, boolean villageBoost) {}

    /**
     * Unlisted names fall through to the prefix checks. For example "snow_campsite2" only needs
     * snowy ground, "campsite3" needs ground that is neither snowy nor desert, and anything else
     * gets weight 5 anywhere.
     */
    private static Rule ruleFor(String name) {
        return switch (name) {
            case "oldvillagehouse1" -> new Rule(5, BiomeKind.ANY, 0, MIN_SPACING, true);
            case "randomoldhouse1"    -> new Rule(5, BiomeKind.ANY, 0, MIN_SPACING, false);
            case "portalyouveseenbefore"  -> new Rule(1.5, BiomeKind.ANY, 4, 200, false);
            case "herobrinesummon" -> new Rule(1.5, BiomeKind.ANY, 4, 200, false);
            case "rykhouse" -> new Rule(0.3, BiomeKind.ANY, 2, 400, false);
            case "scarecrow" -> new Rule(8, BiomeKind.ANY, 0, MIN_SPACING, false);
            case "grave" -> new Rule(10, BiomeKind.ANY, 0, MIN_SPACING, false);
            case "desert_campsite" -> new Rule(8, BiomeKind.DESERT, 0, MIN_SPACING, false);
            case "helltotem" -> new Rule(4, BiomeKind.ANY, 0, MIN_SPACING, false);
            default -> name.startsWith("snow_campsite") ? new Rule(6, BiomeKind.SNOWY, 0, MIN_SPACING, false)
                    : name.startsWith("campsite") ? new Rule(8, BiomeKind.NOT_SNOWY_OR_DESERT, 0, MIN_SPACING, false)
                    : new Rule(5, BiomeKind.ANY, 0, MIN_SPACING, false);
        };
    }

    private static boolean biomeOk(ServerLevel level, BlockPos pos, BiomeKind rule) {
        if (rule == BiomeKind.ANY) return true;
        Holder<Biome> b = level.getBiome(pos);
        // Snowy means the biome is cold enough to snow at this position.
        boolean snowy = b.value().coldEnoughToSnow(pos);
        // Desert counts as either the vanilla desert biome or any biome in the common desert tag.
        boolean desert = b.is(Biomes.DESERT)
                || b.is(Tags.Biomes.IS_DESERT);
        return switch (rule) {
            case SNOWY -> snowy;
            case DESERT -> desert;
            case NOT_SNOWY_OR_DESERT -> !snowy && !desert;
            default -> true;
        };
    }

    private static int countOf(StalkerData data, String name) {
        int n = 0;
        for (StalkerData.Structure st : data.structures()) if (st.id().equals(name)) n++;
        return n;
    }

    /** Weighted pick among templates whose biome matches the player's current
     *  position and whose per-world cap isn't reached; the trail is always a
     *  candidate. */
    public static String pick(ServerLevel level, ServerPlayer player) {
        // The biome is tested at the player's position, not at the spot where place will later
        // build.
        StalkerData data = StalkerData.get(level);
        BlockPos here = player.blockPosition();
        // A villager within 64 blocks of the player quadruples the weight of rules with
        // villageBoost.
        boolean villageNear = !level.getEntitiesOfClass(Villager.class,
                player.getBoundingBox().inflate(64)).isEmpty();
        List<String> names = new ArrayList<>(templateNames(level));
        names.add(TRAIL);
        double total = 0;
        double[] w = new double[names.size()];
        for (int i = 0; i < names.size(); i++) {
            String n = names.get(i);
            // The trail has a fixed weight of 1.5 and skips every rule check.
            if (TRAIL.equals(n)) { w[i] = 1.5; total += w[i]; continue; }
            Rule r = ruleFor(n);
            // Skipped names keep weight 0, so the selection loop below can never return them.
            if (!biomeOk(level, here, r.biome())) continue;
            if (r.max() > 0 && countOf(data, n) >= r.max()) continue;
            w[i] = r.weight() * (r.villageBoost() && villageNear ? 4.0 : 1.0);
            total += w[i];
        }
        if (total <= 0) return TRAIL;
        // Walks the cumulative weights. With only grave (10) and trail (1.5), total is 11.5: a
        // roll of 9.0 ends on grave, and a roll of 10.7 goes past grave to -0.7 and ends on the
        // trail.
        double roll = level.random.nextDouble() * total;
        for (int i = 0; i < names.size(); i++) {
            roll -= w[i];
            if (roll <= 0 && w[i] > 0) return names.get(i);
        }
        // Reached only if rounding leaves the roll just above zero after the last weight.
        return names.get(0);
    }

    /** All structure ids: every lost_memory structure/*.nbt resource
     *  plus the trail. */
    public static List<String> names(ServerLevel level) {
        List<String> out = new ArrayList<>(templateNames(level));
        out.add(TRAIL);
        return out;
    }

    private static List<String> templateNames(ServerLevel level) {
        List<String> out = new ArrayList<>();
        // listResources searches under the "structure" folder, so each key's path still carries
        // that folder and the .nbt suffix.
        var found = level.getServer().getResourceManager().listResources(
                "structure", rl -> rl.getNamespace().equals("lost_memory") && rl.getPath().endsWith(".nbt"));
        for (ResourceLocation rl : found.keySet()) {
            String path = rl.getPath(); // structure/<name>.nbt
            // Cuts the prefix and suffix, so structure/grave.nbt becomes "grave".
            out.add(path.substring("structure/".length(), path.length() - ".nbt".length()));
        }
        // If no template resources are found, these three names are used instead. place then
        // returns null for them unless the structure manager can still load them.
        if (out.isEmpty()) out.addAll(List.of("grave", "scarecrow", "campsite1"));
        // Sorting keeps the index order the same on every call, since the set of listed keys has
        // no order of its own.
        Collections.sort(out); // stable order
        return out;
    }

    /** Once in a while (rarer by day, per-player), plant one in the open
     *  while the player is under the sky. */
    public static void tick(ServerLevel level, ServerPlayer player, int stage, long now) {
        // Stage 0, sleeping, or a player without sky overhead stops the whole routine before any
        // scheduling.
        if (stage < 1 || player.isSleeping() || !level.canSeeSky(player.blockPosition())) return;
        boolean dark = Dread.night(level) || Dread.dusk(level) || Dread.fog(level);
        UUID id = player.getUUID();
        Long next = NEXT.get(id);
        // The first call only schedules: the first placement becomes possible 3000 to 7999 ticks
        // later, about 2.5 to 6.7 minutes.
        if (next == null) {
            NEXT.put(id, now + 3000 + level.random.nextInt(5000)); // first one lands a few minutes in
            return;
        }
        if (now < next) return;
        // After the wait, each call has a 1 in 70 chance in dark conditions and 1 in 200
        // otherwise, so a structure tends to appear sooner at night or in fog.
        if (level.random.nextInt(dark ? 70 : 200) != 0) return;
        String pick = pick(level, player);
        // The last argument is !dark, so in daylight the spot is chosen behind the player.
        String placed = place(pick, level, player, false, !dark); // by day they go behind the player
        // The next time is pushed back only when something was placed. A failed attempt leaves
        // NEXT alone, so another roll can follow on a later call.
        if (placed != null) {
            NEXT.put(id, now + Dread.cool(level, 14000L) + level.random.nextInt(12000));
            // Players far away from this one get their own piece too.
            for (ServerPlayer other : Shared.others(level, player)) {
                // Compares squared distances, so this means other players more than 100 blocks
                // away. Their own NEXT times are not changed.
                if (other.distanceToSqr(player) > 100 * 100 && level.canSeeSky(other.blockPosition())) {
                    place(pick(level, other), level, other, false, !dark);
                }
            }
        }
    }

    /** Natural ground a structure may stand on. */
    private static boolean natural(BlockState s) {
        return s.is(BlockTags.DIRT) || s.is(BlockTags.SAND) || s.is(BlockTags.BASE_STONE_OVERWORLD)
                || s.is(BlockTags.TERRACOTTA) || s.is(Blocks.GRAVEL) || s.is(Blocks.SNOW_BLOCK) || s.is(Blocks.CLAY);
    }

    /** True when the world cap is reached, or the spot is near another
     *  structure, a same-kind structure or a home. */
    private static boolean tooClose(ServerLevel level, BlockPos center, String name, int sameKindSpacing) {
        StalkerData data = StalkerData.get(level);
        // Reaching the world cap of 30 recorded structures rejects every spot, so no more
        // templates are placed. The trail does not check this and is never recorded.
        if (data.structures().size() >= MAX_STRUCTURES) return true;
        for (StalkerData.Structure st : data.structures()) {
            // Distances are squared three-dimensional block distances, so height differences count
            // too.
            if (st.pos().distSqr(center) < (double) MIN_SPACING * MIN_SPACING) return true;
            if (st.id().equals(name)
                    && st.pos().distSqr(center) < (double) sameKindSpacing * sameKindSpacing) return true;
        }
        for (StalkerData.Home h : data.homes()) {
            if (h.pos.distSqr(center) < (double) HOME_CLEARANCE * HOME_CLEARANCE) return true;
        }
        return false;
    }

    /** Ground level for a footprint at corner, or Integer.MIN_VALUE when the
     *  ground is unloaded, not natural, under fluid, too uneven, or the space
     *  above is blocked. */
    private static int checkArea(ServerLevel level, BlockPos corner, int sx, int sy, int sz) {
        // min and max track the highest and lowest sampled ground heights; their spread decides
        // whether the ground is level enough.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // The footprint is sampled on a 3-block grid, with a second sample 2 blocks further
        // diagonally and clamped to the far edge. A 5 by 5 footprint samples (0,0), (2,2), (0,3),
        // (2,4), (3,0), (4,2), (3,3) and (4,4).
        for (int x = 0; x < sx; x += 3) {
            for (int z = 0; z < sz; z += 3) {
                for (int[] c : new int[][]{{x, z}, {Math.min(x + 2, sx - 1), Math.min(z + 2, sz - 1)}}) {
                    BlockPos col = new BlockPos(corner.getX() + c[0], 0, corner.getZ() + c[1]);
                    if (!level.isLoaded(col)) return Integer.MIN_VALUE;
                    // The heightmap gives the first free block above the surface, ignoring leaves,
                    // so one below it is the top ground block.
                    int topY = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, col).getY() - 1;
                    BlockPos topPos = new BlockPos(col.getX(), topY, col.getZ());
                    BlockState top = level.getBlockState(topPos);
                    if (top.is(Blocks.SNOW)) {
                        // look through a snow layer
                        topY--;
                        topPos = topPos.below();
                        top = level.getBlockState(topPos);
                    }
                    // Ground with water or lava on top rejects the whole footprint.
                    if (!natural(top) || !level.getFluidState(topPos.above()).isEmpty()) return Integer.MIN_VALUE;
                    min = Math.min(min, topY);
                    max = Math.max(max, topY);
                }
            }
        }
        // Footprints under 12 blocks on both sides allow a spread of 3 blocks, larger ones 4.
        if (max - min > (sx < 12 && sz < 12 ? 3 : 4)) return Integer.MIN_VALUE;
        // The midpoint rounded up: ground between 64 and 67 gives (64 + 67 + 1) / 2 = 66.
        int baseY = (min + max + 1) / 2;
        for (int x = 0; x < sx; x++) {
            for (int z = 0; z < sz; z++) {
                // Only the first seven layers above the base are checked, and fewer when the
                // template is shorter.
                for (int y = 1; y <= Math.min(sy - 1, 7); y++) {
                    BlockPos p = new BlockPos(corner.getX() + x, baseY + y, corner.getZ() + z);
                    BlockState s = level.getBlockState(p);
                    // low natural bumps may be overwritten, anything else blocks
                    if (!s.isAir() && !s.canBeReplaced() && (!natural(s) || y > 3)) return Integer.MIN_VALUE;
                }
            }
        }
        return baseY;
    }

    public static String place(String name, ServerLevel level, ServerPlayer player, boolean near) {
        return place(name, level, player, near, false);
    }

    /** Tries to place the named structure ahead of (or behind) the player.
     *  Returns a description of where it went, or null. */
    public static String place(String name, ServerLevel level, ServerPlayer player, boolean near, boolean behind) {
        // The trail ignores the behind flag and always goes ahead of the player.
        if (TRAIL.equals(name)) return placeTrail(level, player, near);
        Rule rule = ruleFor(name);
        Optional<StructureTemplate> opt = level.getStructureManager()
                .get(ResourceLocation.fromNamespaceAndPath("lost_memory", name));
        // An unknown name returns null without trying any spot.
        if (opt.isEmpty()) return null;
        StructureTemplate template = opt.get();
        for (int attempt = 0; attempt < 30; attempt++) {
            // A new rotation is drawn on every attempt, and the footprint size is taken for that
            // rotation.
            Rotation rotation = Rotation.getRandom(level.random);
            Vec3i size = template.getSize(rotation);
            // The angle is up to ±40 degrees from straight ahead for near placement, and up to ±55
            // degrees otherwise.
            double spread = Math.toRadians((level.random.nextDouble() - 0.5) * (near ? 80.0 : 110.0));
            Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot());
            if (behind) look = look.scale(-1.0);
            // Turns the horizontal look direction by the spread angle in the XZ plane. The result
            // stays a unit vector, so dist below is in blocks.
            double dx = look.x * Math.cos(spread) - look.z * Math.sin(spread);
            double dz = look.x * Math.sin(spread) + look.z * Math.cos(spread);
            // Near spots sit 14 blocks plus half the footprint width plus up to 8 more. Behind
            // spots sit 60 to 90 blocks away, and spots ahead 42 to 70.
            double dist = near ? 14.0 + size.getX() / 2.0 + level.random.nextDouble() * 8.0
                    : behind ? 60.0 + level.random.nextDouble() * 30.0 : 42.0 + level.random.nextDouble() * 28.0;
            int cx = Mth.floor(player.getX() + dx * dist);
            int cz = Mth.floor(player.getZ() + dz * dist);
            BlockPos center = new BlockPos(cx, player.getBlockY(), cz);
            // The corner is set so the footprint is centred on the chosen point. Y is 0 here
            // because checkArea reads heights from the heightmap.
            BlockPos corner = new BlockPos(cx - size.getX() / 2, 0, cz - size.getZ() / 2);
            // Near placement skips the cap and the spacing checks, but still needs a matching
            // biome and suitable ground.
            if (!near && tooClose(level, center, name, rule.spacing())) continue;
            if (!biomeOk(level, center, rule.biome())) continue;
            int baseY = checkArea(level, corner, size.getX(), size.getY(), size.getZ());
            // Ground more than 16 blocks above or below the player rejects the spot.
            if (baseY == Integer.MIN_VALUE || Math.abs(baseY - player.getBlockY()) > 16) continue;
            // Fill gaps under the footprint with dirt so nothing floats.
            for (int x = 0; x < size.getX(); x++) {
                for (int z = 0; z < size.getZ(); z++) {
                    // Fills up to 8 air or replaceable blocks under each column, stopping at the
                    // first solid one. The change is sent to clients.
                    for (int depth = 1; depth <= 8; depth++) {
                        BlockPos p = new BlockPos(corner.getX() + x, baseY - depth, corner.getZ() + z);
                        BlockState s = level.getBlockState(p);
                        if (!s.isAir() && !s.canBeReplaced()) break;
                        level.setBlock(p, Blocks.DIRT.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
            // Converts the footprint corner into the template origin for this rotation, so the
            // rotated template lands on the checked footprint.
            BlockPos origin = template.getZeroPositionWithTransform(
                    new BlockPos(corner.getX(), baseY, corner.getZ()), Mirror.NONE, rotation);
            StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation)
                    .setMirror(Mirror.NONE).addProcessor(BlockIgnoreProcessor.STRUCTURE_AND_AIR);
            if (template.placeInWorld(level, origin, origin, settings, level.random, Block.UPDATE_CLIENTS)) {
                // The recorded position is the footprint centre at ground level, and the same
                // position is returned in the description.
                BlockPos mark = new BlockPos(cx, baseY, cz);
                StalkerData.get(level).addStructure(mark, name, level.getGameTime());
                Thoughts.watchStructure(level, player, mark);
                return name + " at " + mark.getX() + " " + mark.getY() + " " + mark.getZ();
            }
        }
        return null;
    }

    private static String placeTrail(ServerLevel level, ServerPlayer player, boolean near) {
        Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot());
        // The torches start 14 blocks ahead when near, and 45 to 65 blocks ahead otherwise. The
        // direction ignores pitch and the player's side-to-side spread.
        double dist = near ? 14.0 : 45.0 + level.random.nextDouble() * 20.0;
        int gx = Mth.floor(player.getX() + look.x * dist);
        int gz = Mth.floor(player.getZ() + look.z * dist);
        BlockPos probe = new BlockPos(gx, player.getBlockY(), gz);
        if (!level.isLoaded(probe)) return null;
        BlockPos g = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, probe);
        // Lean toward the player's nearest home when one exists.
        BlockPos target = player.blockPosition();
        double best = Double.MAX_VALUE;
        for (StalkerData.Home h : StalkerData.get(level).homes()) {
            double d = h.pos.distSqr(g);
            if (d < best) { best = d; target = h.pos; }
        }
        double tx = target.getX() - g.getX(), tz = target.getZ() - g.getZ();
        double len = Math.sqrt(tx * tx + tz * tz);
        // A target less than one block away horizontally has no usable direction, so nothing is
        // placed.
        if (len < 1) return null;
        List<BlockPos> spots = new ArrayList<>();
        // Eight steps of 3 blocks, so a full trail covers 21 blocks from the ground point toward
        // the target.
        for (int i = 0; i < 8; i++) {
            BlockPos stepPos = new BlockPos(
                    Mth.floor(g.getX() + tx / len * 3 * i), g.getY(),
                    Mth.floor(g.getZ() + tz / len * 3 * i));
            if (!level.isLoaded(stepPos)) continue;
            BlockPos p = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, stepPos);
            BlockPos below = p.below();
            // A torch goes only on an empty block directly above sturdy, natural, fluid-free
            // ground; steps that fail are skipped, so gaps can appear.
            if (!level.getBlockState(p).isAir() || !level.getBlockState(below)
                    .isFaceSturdy(level, below, Direction.UP)
                    || !natural(level.getBlockState(below)) || !level.getFluidState(below).isEmpty()) continue;
            spots.add(p);
        }
        // Fewer than 3 spots places nothing and reports failure, so tick keeps the old cooldown.
        if (spots.size() < 3) return null;
        // The torches are set with full updates, so neighbours react and clients see the change.
        for (BlockPos p : spots) level.setBlock(p, Blocks.SOUL_TORCH.defaultBlockState(), Block.UPDATE_ALL);
        // The trail is not added to StalkerData, so it never counts toward spacing or the world
        // cap.
        return TRAIL + " at " + g.getX() + " " + g.getY() + " " + g.getZ();
    }
}
