package prisaro.miner.corruption;

import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmTags;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Plans and applies the corruption of a single column.
 *
 * {@link #plan} computes the column's conversion list and touches no block;
 * {@link #corrupt} re-plans against the current world before applying.
 */
public final class CorruptionService {

    /** Number of solid blocks converted from the top of the ground down. */
    public static final int SOLID_DEPTH = 3;
    /** Number of water cells converted from the top of the water down. */
    public static final int WATER_DEPTH = 3;
    /**
     * Non-decorative cover scanned through from the heightmap top before the
     * ground is reached; past 32 such blocks the column is rejected.
     */
    public static final int MAX_COVER = 32;

    /**
     * Notify clients ({@code UPDATE_CLIENTS}), skip neighbor shape updates
     * ({@code UPDATE_KNOWN_SHAPE}) and suppress drops
     * ({@code UPDATE_SUPPRESS_DROPS}).
     */
    private static final int REMOVE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_SUPPRESS_DROPS;
    /** Notify clients ({@code UPDATE_CLIENTS}), skip neighbor shape updates ({@code UPDATE_KNOWN_SHAPE}). */
    private static final int TREE_FLAGS = Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE;

    private CorruptionService() {}

    /**
     * A block conversion; {@code to == null} marks a water or water plant cell
     * whose replacement is chosen by {@link WaterCorruption} when applied.
     */
    public record Conversion(BlockPos pos, BlockState to) {}

    /** A plant replaced where it stands; {@code upper} is the other half of a tall plant. */
    public record Vegetation(BlockPos base, BlockPos upper, BlockState to) {}

    /**
     * Everything a corruption would change in one column. {@code conversions}
     * empty means there is nothing to corrupt here.
     */
    public record ColumnPlan(
            List<Conversion> conversions,
            List<Vegetation> vegetation,
            List<Conversion> tree) {

        /**
         * Whether the use should be accepted: if conversions non-empty.
         */
        public boolean drainable() {
            return !conversions.isEmpty();
        }
    }

    /**
     * Plans the full column for (x,z), top-down: up to {@link #WATER_DEPTH}
     * water cells, then up to {@link #SOLID_DEPTH} full blocks, the plant on
     * top of land ground and a tree found in the cover. Empty plan: no
     * ground found, too much cover, or nothing to convert.
     */
    public static ColumnPlan plan(ServerLevel level, int x, int z) {
        List<Conversion> conversions = new ArrayList<>();
        List<Vegetation> vegetation = new ArrayList<>();
        int min = level.getMinY();

        List<BlockPos> decorative = new ArrayList<>();
        List<BlockPos> cover = new ArrayList<>();
        // Both lists fill during the descent: decorative feeds the plant check above the ground,
        // and cover feeds the tree search.
        BlockPos top = findGround(level, x, z, decorative, cover);
        if (top == null) {
            // no ground in-column, or too much cover
            return new ColumnPlan(List.of(), List.of(), List.of());
        }
        BlockPos.MutableBlockPos cursor = top.mutable();

        // Water first (top-down, max WATER_DEPTH cells)
        int water = 0;
        // A column yields at most WATER_DEPTH water cells. With water at y=64 and 63 over sand at
        // 62..60, the plan holds 64 and 63 with null targets, then 62, 61 and 60. Water deeper
        // than three cells ends the solid pass at once, since water is not a full block.
        while (cursor.getY() >= min && water < WATER_DEPTH && WaterCorruption.isCorruptibleWater(level.getBlockState(cursor))) {
            conversions.add(new Conversion(cursor.immutable(), null));
            water++;
            cursor.move(0, -1, 0);
        }

        // This is the first cell under the water. On land columns it equals top, and only those
        // columns get vegetation.
        BlockPos surface = cursor.immutable();
        for (int layer = 0; layer < SOLID_DEPTH && cursor.getY() >= min; layer++) {
            BlockState state = level.getBlockState(cursor);
            if (!state.isCollisionShapeFullBlock(level, cursor)) {
                break; // only full blocks corrupt
            }
            BlockState to = corruptedTerrain(level, cursor, state);
            // A full block with no corrupted form (blacklisted, with a block entity, or already
            // corrupted) still uses up one of the SOLID_DEPTH layers.
            if (to != null) {
                conversions.add(new Conversion(cursor.immutable(), to));
            }
            cursor.move(0, -1, 0);
        }

        // Vegetation is only replaced on land columns that convert at least one block
        if (!conversions.isEmpty() && water == 0) {
            planVegetation(level, decorative, surface, vegetation);
        }

        // Trees in the cover are only planned once some block actually converts
        List<Conversion> tree = conversions.isEmpty() ? List.of() : TreeCorruption.plan(level, cover);
        return new ColumnPlan(List.copyOf(conversions), List.copyOf(vegetation), tree);
    }

    /**
     * Whether the column has anything to convert. Cheaper than {@link #plan}
     * as it skips the cover and vegetation scans and their allocations.
     */
    public static boolean drainable(ServerLevel level, int x, int z) {
        // The result must agree with plan(...).drainable(): same ground search, same water test on
        // top and same three-layer full-block walk.
        BlockPos top = findGround(level, x, z, null, null);
        if (top == null) {
            return false;
        }
        BlockState state = level.getBlockState(top);

        // Corrupted water on top is neither corruptible water nor a full block, so such a column
        // returns false below.
        if (WaterCorruption.isCorruptibleWater(state)) {
            // Any corruptible water on top makes this a water column regardless of what is under it
            return true;
        }

        // Ground with no water on or above it
        int min = level.getMinY();
        BlockPos.MutableBlockPos cursor = top.mutable();
        for (int layer = 0; layer < SOLID_DEPTH && cursor.getY() >= min; layer++) {
            state = level.getBlockState(cursor);
            if (!state.isCollisionShapeFullBlock(level, cursor)) {
                return false;
            }
            if (corruptedTerrain(level, cursor, state) != null) {
                return true;
            }
            cursor.move(0, -1, 0);
        }
        return false;
    }

    /**
     * Returns the top ground position or null. Cover still counts against MAX_COVER here, so a
     * heavily covered column gives null.
     */
    public static BlockPos ground(ServerLevel level, int x, int z) {
        return findGround(level, x, z, new ArrayList<>(), null);
    }

    /**
     * The top ground block of the column: straight down from the heightmap
     * top until water, corrupted water or a {@code CORRUPTION_GROUND} block.
     * <p>
     * Decorative blocks passed on the way are added to {@code decorative},
     * other non-air blocks to {@code covered}; either list may be null.
     * <p>
     * Returns null if more than {@link #MAX_COVER} cover blocks were
     * encountered or no ground was found.
     */
    private static BlockPos findGround(ServerLevel level, int x, int z, List<BlockPos> decorative, List<BlockPos> covered) {
        // WORLD_SURFACE gives the Y just above the highest non-air block, so top is that block
        // itself.
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
        int min = level.getMinY();

        int countCover = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(x, top, z);
        while (cursor.getY() >= min) {
            BlockState state = level.getBlockState(cursor);
            if (WaterCorruption.isCorruptibleWater(state)) {
                // found water / corruptible water column
                return cursor.immutable();
            } else if (WaterCorruption.isCorruptedWater(state)) {
                // found CORRUPTED water column
                return cursor.immutable();
            } else if (state.is(DfmTags.Blocks.CORRUPTION_GROUND)) {
                // found ground
                return cursor.immutable();
            } else if (!state.isAir()) {
                // Decorative blocks never count toward MAX_COVER, but every other non-air block
                // does, so the 33rd such block rejects the column.
                if (isDecorative(level, cursor, state)) {
                    if (decorative != null) {
                        decorative.add(cursor.immutable());
                    }
                } else {
                    if (++countCover > MAX_COVER) {
                        // too much cover
                        return null;
                    }
                    if (covered != null) {
                        covered.add(cursor.immutable());
                    }
                }
            }
            cursor.move(0, -1, 0);
        }
        // reached min Y without ground
        return null;
    }

    /**
     * Plans the replacement of the plant directly above the top solid block,
     * if it is decorative and in one of
     * <ul>
     *   <li>CORRUPTIBLE_WEEDS</li>
     *   <li>CORRUPTIBLE_TALL_WEEDS</li>
     *   <li>CORRUPTIBLE_FLOWERS</li>
     * </ul>
     *
     * @param vegetation the result list, might stay unpopulated
     */
    private static void planVegetation(ServerLevel level, List<BlockPos> decorative, BlockPos top, List<Vegetation> vegetation) {
        BlockPos vegetation_position = top.above();
        BlockState existing = level.getBlockState(vegetation_position);
        // Only a plant recorded during the descent qualifies, i.e. one with no fluid and no
        // collision sitting directly on the surface.
        if (!decorative.contains(vegetation_position)) {
            return; // the block above is not decorative
        }

        // Only a lower half gets an upper position; an upper half or a single plant keeps upper
        // null.
        boolean isTallPlant = existing.hasProperty(DoublePlantBlock.HALF) && existing.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.LOWER;
        BlockPos vegetation_position_upper = isTallPlant ? vegetation_position.above() : null;
        if (vegetation_position_upper != null && existing.is(DfmTags.Blocks.CORRUPTIBLE_TALL_WEEDS)) {
            // tall weeds become corrupted tall grass
            vegetation.add(new Vegetation(vegetation_position, vegetation_position_upper, DfmBlocks.CORRUPTED_TALL_GRASS.get().defaultBlockState()));
            return;
        }

        // A tall weed that is not a lower half, or has no HALF property, falls through to the
        // short corrupted plant.
        if (existing.is(DfmTags.Blocks.CORRUPTIBLE_WEEDS) || existing.is(DfmTags.Blocks.CORRUPTIBLE_TALL_WEEDS)) {
            vegetation.add(new Vegetation(vegetation_position, vegetation_position_upper, DfmBlocks.CORRUPTED_GRASS_PLANT.get().defaultBlockState()));
            return;
        }
        // Existing wither roses are left out so they are not planned again. A tall flower keeps
        // its upper half in the plan, so that half is cleared while only a single rose goes on the
        // base.
        if (existing.is(DfmTags.Blocks.CORRUPTIBLE_FLOWERS) && !existing.is(Blocks.WITHER_ROSE)) {
            vegetation.add(new Vegetation(vegetation_position, vegetation_position_upper, Blocks.WITHER_ROSE.defaultBlockState()));
        }
    }

    /**
     * Corrupts the column at (x, z) if its chunk is loaded, corruption is
     * allowed and all touched positions are permitted for {@code uuid}.
     *
     * @return true if corruption has occurred, else false
     */
    public static boolean corrupt(ServerLevel level, int x, int z, UUID uuid) {
        // Block coordinates become chunk coordinates by arithmetic shift: x=37 gives 2 and x=-1
        // gives -1.
        if (!level.hasChunk(x >> 4, z >> 4)) {
            return false; // chunk not loaded
        }
        if (!ProtectionService.corruptionAllowed(level)) {
            return false;
        }

        // The plan is built here rather than reused, so every change matches the world at this
        // moment.
        ColumnPlan plan = plan(level, x, z);
        if (!plan.drainable()) {
            return false; // nothing to convert
        }

        // protection check
        List<BlockPos> affected = positions(plan);
        // A single refused position cancels the whole column before any block changes.
        if (!ProtectionService.allowsAll(level, affected, uuid)) {
            return false;
        }

        // Plants are cleared without drops before the ground under them changes with neighbor
        // updates, so they cannot pop off and drop items during the conversion.
        for (Vegetation vegetation : plan.vegetation()) {
            // upper half first, then the base
            if (vegetation.upper() != null) {
                level.setBlock(vegetation.upper(), Blocks.AIR.defaultBlockState(), REMOVE_FLAGS);
            }
            level.setBlock(vegetation.base(), Blocks.AIR.defaultBlockState(), REMOVE_FLAGS);
        }

        for (Conversion conversion : plan.conversions()) {
            // water is the only conversion without a fixed target: WaterCorruption picks it
            if (conversion.to() == null) {
                WaterCorruption.corruptWaterAt(level, conversion.pos());
                continue;
            }
            level.setBlock(conversion.pos(), conversion.to(), Block.UPDATE_ALL);
        }

        // apply vegetation after direct block conversions
        for (Vegetation vegetation : plan.vegetation()) {
            // This is checked against the already converted ground. A plant that cannot stay
            // leaves the cell as air, since it was cleared above.
            if (!vegetation.to().canSurvive(level, vegetation.base())) {
                continue;
            }
            // A single-block target goes on the base even when an upper half was cleared, as with
            // a tall flower becoming a wither rose.
            if (!(vegetation.to().getBlock() instanceof  DoublePlantBlock)) {
                // single-block plant
                level.setBlock(vegetation.base(), vegetation.to(), Block.UPDATE_ALL);
                continue;
            }

            // else must place both halfs
            boolean canPlace = vegetation.upper() != null && level.getBlockState(vegetation.upper()).isAir();
            if (!canPlace) {
                // upper half blocked: skip
                continue;
            }
            DoublePlantBlock.placeAt(level, vegetation.to(), vegetation.base(), Block.UPDATE_ALL);
        }

        // ── tree conversions ─────────────────────────────────────────────
        for (Conversion conversion : plan.tree()) {
            // Tree cells change last and without flag 1, so no neighbor block updates are sent for
            // them.
            level.setBlock(conversion.pos(), conversion.to(), TREE_FLAGS);
        }

        // record the column as corrupted
        BlightData.get(level).markCorrupted(x, z);

        return true;
    }

    /**
     * All block positions the plan touches, for the protection gate.
     */
    public static List<BlockPos> positions(ColumnPlan plan) {
        List<BlockPos> positions = new ArrayList<>();
        for (Conversion conversion : plan.conversions()) {
            positions.add(conversion.pos());
        }
        for (Vegetation vegetation : plan.vegetation()) {
            positions.add(vegetation.base());
            if (vegetation.upper() != null) {
                positions.add(vegetation.upper());
            }
        }
        for (Conversion conversion : plan.tree()) {
            positions.add(conversion.pos());
        }
        return positions;
    }

    private static boolean isDecorative(ServerLevel level, BlockPos pos, BlockState state) {
        // No fluid and no collision: such blocks are skipped without counting. Waterlogged or
        // colliding blocks count as cover instead.
        return state.getFluidState().isEmpty() && state.getCollisionShape(level, pos).isEmpty();
    }

    static BlockState corruptedTerrain(ServerLevel level, BlockPos pos, BlockState state) {
        // Exclusions come first. After that the first matching tag wins, so a block in several
        // tags takes the earlier target.
        if (state.is(DfmTags.Blocks.CORRUPTION_BLACKLIST) || state.hasBlockEntity() || state.is(DfmTags.Blocks.CORRUPTED_TERRAIN)) {
            return null;
        }
        if (state.is(DfmTags.Blocks.CORRUPTIBLE_SEDIMENT)) {
            return DfmBlocks.CORRUPTED_SEDIMENT.get().defaultBlockState();
        } else if (state.is(DfmTags.Blocks.CORRUPTIBLE_DIRT)) {
            return DfmBlocks.CORRUPTED_DIRT.get().defaultBlockState();
        }
        if (state.is(DfmTags.Blocks.CORRUPTIBLE_GRASS)) {
            return DfmBlocks.CORRUPTED_GRASS.get().defaultBlockState();
        } else if (state.is(DfmTags.Blocks.CORRUPTIBLE_STONE)) {
            return DfmBlocks.CORRUPTED_STONE.get().defaultBlockState();
        } else if (state.is(DfmTags.Blocks.CORRUPTIBLE_TERRACOTTA)) {
            return DfmBlocks.CORRUPTED_TERRACOTTA.get().defaultBlockState();
        }
        return null;
    }
}
