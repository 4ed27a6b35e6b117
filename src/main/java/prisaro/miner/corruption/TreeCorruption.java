package prisaro.miner.corruption;

import prisaro.registry.DfmTags;
import prisaro.registry.DfmWood;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Plans the corruption of a natural tree found in a column's cover.
 * <ul>
 *   <li><b>Seeds</b> — logs and non-persistent leaves from the cover, in
 *       scan order; a leaf seed is traced to its nearest log within
 *       {@link #LEAF_REACH}. At most {@link #MAX_SEEDS} seeds are tried.</li>
 *   <li><b>Logs</b> — flood fill over face and diagonal adjacency, up to
 *       {@link #MAX_LOGS}.</li>
 *   <li><b>Leaves</b> — flood from the logs over face adjacency up to
 *       {@link #LEAF_REACH}; without a leaf touching a log the tree is
 *       skipped.</li>
 *   <li><b>Vines</b> — attached to logs, leaves or other vines, up to
 *       {@link #MAX_VINES}.</li>
 * </ul>
 */
public final class TreeCorruption {

    /** Max logs in one tree; larger structures are skipped. */
    public static final int MAX_LOGS = 1024;
    /** Max leaves collected per tree. */
    public static final int MAX_LEAVES = 6144;
    /**
     * Max distance from the logs from where leaves get collected.
     */
    public static final int LEAF_REACH = 6;
    /** Max vines collected per tree. */
    public static final int MAX_VINES = 2048;
    /** Max seeds tried per column. */
    private static final int MAX_SEEDS = 4;

    private TreeCorruption() {}

    /**
     * Conversions for the first tree in the cover that yields any: logs to
     * corrupted logs (axis kept), leaves to corrupted non-persistent leaves
     * (distance and waterlogging kept) and vines to corrupted vines — or
     * empty when no tree is found.
     */
    public static List<CorruptionService.Conversion> plan(ServerLevel level, List<BlockPos> cover) {
        Set<BlockPos> visited = new HashSet<>();
        int seeds = 0;
        // Cover arrives top-down in scan order, so the highest tree block is tried first.
        for (BlockPos seed : cover) {
            if (!visited.contains(seed)) {
                if (!level.isLoaded(seed)) {
                    continue;
                }
            } else {
                continue;
            }

            BlockState state = level.getBlockState(seed);
            BlockPos log_pos;
            // Corrupted logs are never seeds, but a flood from another seed still walks through
            // them.
            if (isTreeLog(state) && !isCorruptedLog(state)) {
                log_pos = seed;
            } else if (isNaturalLeaf(state) && !state.is(DfmWood.LEAVES.get())) {
                log_pos = nearestLog(level, seed);
            } else {
                continue;
            }

            // Only log or leaf candidates use up a try, and the fifth one ends the search. A leaf
            // with no log in reach still spends its try.
            if (++seeds > MAX_SEEDS) {
                break;
            }
            if (log_pos == null) {
                continue;
            }
            Tree tree = collect(level, log_pos);
            if (tree == null) {
                visited.add(log_pos); // don't retry from this log
                continue;
            }
            // Marking the whole tree stops later cover blocks of the same tree from starting
            // another flood, even if this tree converts nothing.
            visited.addAll(tree.logs());
            visited.addAll(tree.leaves());

            List<CorruptionService.Conversion> conversions = convert(level, tree);
            // The list is empty when every block is already corrupted; the search then moves on to
            // the next seed.
            if (!conversions.isEmpty()) {
                return conversions;
            }
        }
        return List.of();
    }

    /**
     * A tree: its logs, leaves and vines.
     */
    private record Tree(Set<BlockPos> logs, Set<BlockPos> leaves, Set<BlockPos> vines) {}

    /**
     * Collects the tree around a log, or null when it has too many logs or
     * no leaf touches a log.
     */
    private static Tree collect(ServerLevel level, BlockPos seed) {
        // ── pass 1: log flood fill over face+diagonal adjacency ──────────
        Set<BlockPos> logs = new LinkedHashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        logs.add(seed);
        queue.add(seed);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        if (dx == 0 && dy == 0 && dz == 0) {
                            continue;
                        }
                        // All 26 neighbors are checked, so branches joined only at an edge or
                        // corner stay in one tree.
                        BlockPos nb = pos.offset(dx, dy, dz);
                        if (logs.contains(nb) || !level.isLoaded(nb)) {
                            continue;
                        }
                        if (!isTreeLog(level.getBlockState(nb))) {
                            continue;
                        }
                        // The check runs before adding, so exactly MAX_LOGS logs is accepted and
                        // one more rejects the tree.
                        if (logs.size() >= MAX_LOGS) {
                            return null;
                        }
                        logs.add(nb);
                        queue.add(nb);
                    }
                }
            }
        }

        // ── pass 2: leaves (flood to LEAF_REACH) ─────────────────────────
        Set<BlockPos> leaves = new LinkedHashSet<>();
        Map<BlockPos, Integer> depth = new HashMap<>();
        for (BlockPos log : logs) {
            // Logs start at depth 0 and stay in depth, so the leaf flood never re-enters them. The
            // queue is empty after pass 1 and is reused.
            depth.put(log, 0);
            queue.add(log);
        }
        boolean touched = false;
        while (!queue.isEmpty() && leaves.size() < MAX_LEAVES) {
            BlockPos pos = queue.poll();
            int distance = depth.get(pos);
            // A log at 0 expands to depth 1, and a leaf at 5 expands to 6. A leaf at 6 stops, so
            // leaves reach at most LEAF_REACH steps.
            if (distance >= LEAF_REACH) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                BlockPos nb = pos.relative(direction);
                if (depth.containsKey(nb) || !level.isLoaded(nb)) {
                    continue;
                }
                // Only non-persistent leaves extend the flood; air, persistent leaves and other
                // blocks end a branch.
                if (!isNaturalLeaf(level.getBlockState(nb))) {
                    continue;
                }
                depth.put(nb, distance + 1);
                leaves.add(nb);
                queue.add(nb);
                touched |= distance == 0; // a leaf directly on a log
                if (leaves.size() >= MAX_LEAVES) {
                    break;
                }
            }
        }
        // A log group with no natural leaf on any face is left alone.
        if (!touched) {
            return null; // no leaf touches a log
        }

        // ── pass 3: vines hanging off the tree ───────────────────────────
        Set<BlockPos> vines = new LinkedHashSet<>();
        queue.clear();
        queue.addAll(logs);
        queue.addAll(leaves);
        while (!queue.isEmpty() && vines.size() < MAX_VINES) {
            BlockPos pos = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos nb = pos.relative(direction);
                // Logs and leaves are never taken as vines. Each vine is queued once, and chains
                // of vines grow until MAX_VINES.
                if (vines.contains(nb) || logs.contains(nb) || leaves.contains(nb)) {
                    continue;
                }
                if (!level.isLoaded(nb)) {
                    continue;
                }
                BlockState state = level.getBlockState(nb);
                if (state.is(DfmTags.Blocks.CORRUPTIBLE_VINES) && !state.is(DfmTags.Blocks.CORRUPTION_BLACKLIST)) {
                    vines.add(nb);
                    queue.add(nb);
                    if (vines.size() >= MAX_VINES) {
                        break;
                    }
                }
            }
        }
        return new Tree(logs, leaves, vines);
    }

    /**
     * The nearest log reachable from this leaf within {@link #LEAF_REACH}
     * steps through natural leaves, or null.
     */
    private static BlockPos nearestLog(ServerLevel level, BlockPos leaf) {
        Map<BlockPos, Integer> depth = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        depth.put(leaf, 0);
        queue.add(leaf);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            int distance = depth.get(pos);
            for (Direction direction : Direction.values()) {
                BlockPos nb = pos.relative(direction);
                // The start leaf is at depth 0 and leaves up to depth LEAF_REACH - 1 are expanded,
                // so a log up to LEAF_REACH face steps away is found.
                if (depth.containsKey(nb) || !level.isLoaded(nb)) {
                    continue;
                }
                BlockState state = level.getBlockState(nb);
                // BFS order returns a log with the fewest face steps. This may be a corrupted log,
                // which collect still floods.
                if (isTreeLog(state)) {
                    return nb;
                }
                if (distance + 1 < LEAF_REACH && isNaturalLeaf(state)) {
                    depth.put(nb, distance + 1);
                    queue.add(nb);
                }
            }
        }
        return null;
    }

    private static List<CorruptionService.Conversion> convert(ServerLevel level, Tree tree) {
        List<CorruptionService.Conversion> out = new ArrayList<>();
        for (BlockPos pos : tree.logs()) {
            // States are read again here, and logs without a corrupted form, already corrupted
            // ones included, are skipped.
            BlockState state = level.getBlockState(pos);
            BlockState to = corruptedLog(state);
            if (to != null) {
                if (state.hasProperty(BlockStateProperties.AXIS)) {
                    to = to.setValue(BlockStateProperties.AXIS, state.getValue(BlockStateProperties.AXIS));
                }
                out.add(new CorruptionService.Conversion(pos, to));
            }
        }
        for (BlockPos pos : tree.leaves()) {
            BlockState state = level.getBlockState(pos);
            if (state.is(DfmWood.LEAVES.get())) {
                continue;
            }
            // Targets are always non-persistent so converted leaves still decay; the old distance
            // is carried over instead of reset.
            BlockState to = DfmWood.LEAVES.get().defaultBlockState().setValue(LeavesBlock.PERSISTENT, false);
            if (state.hasProperty(LeavesBlock.DISTANCE)) {
                to = to.setValue(LeavesBlock.DISTANCE, state.getValue(LeavesBlock.DISTANCE));
            }
            if (state.hasProperty(LeavesBlock.WATERLOGGED)) {
                to = to.setValue(LeavesBlock.WATERLOGGED, state.getValue(LeavesBlock.WATERLOGGED));
            }
            out.add(new CorruptionService.Conversion(pos, to));
        }
        for (BlockPos pos : tree.vines()) {
            // Every property the corrupted vine shares with the old block is carried over.
            out.add(new CorruptionService.Conversion(pos, copyProperties(level.getBlockState(pos), DfmWood.VINE.get().defaultBlockState())));
        }
        return out;
    }

    private static BlockState copyProperties(BlockState from, BlockState to) {
        for (Property<?> property : from.getProperties()) {
            if (to.hasProperty(property)) {
                to = copy(from, to, property);
            }
        }
        return to;
    }

    /**
     * This typed helper lets a wildcard Property be read and written with one matching type.
     */
    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }

    /**
     * Whether the state is an already corrupted log.
     */
    static boolean isCorruptedLog(BlockState state) {
        return state.is(DfmTags.Blocks.CORRUPTED_LOGS);
    }

    /** The corrupted counterpart of a log or wood block, or null. */
    static BlockState corruptedLog(BlockState state) {
        if (isCorruptedLog(state)) {
            return null;
        }
        if (state.is(DfmTags.Blocks.CORRUPTIBLE_STRIPPED_WOOD)) {
            return DfmWood.STRIPPED_WOOD.get().defaultBlockState();
        } else if (state.is(DfmTags.Blocks.CORRUPTIBLE_STRIPPED_LOGS)) {
            return DfmWood.STRIPPED_LOG.get().defaultBlockState();
        } else if (state.is(DfmTags.Blocks.CORRUPTIBLE_WOOD)) {
            return DfmWood.WOOD.get().defaultBlockState();
        } else if (state.is(DfmTags.Blocks.CORRUPTIBLE_LOGS)) {
            return DfmWood.LOG.get().defaultBlockState();
        }
        return null;
    }

    /**
     * Whether the state is a corrupted or corruptible log or wood block.
     */
    static boolean isTreeLog(BlockState state) {
        // Blacklisted blocks and blocks with a block entity never belong to a tree, so floods and
        // leaf traces stop at them.
        if (state.is(DfmTags.Blocks.CORRUPTION_BLACKLIST) || state.hasBlockEntity()) {
            return false;
        }
        return isCorruptedLog(state) || state.is(DfmTags.Blocks.CORRUPTIBLE_STRIPPED_WOOD) || state.is(DfmTags.Blocks.CORRUPTIBLE_STRIPPED_LOGS) || state.is(
                DfmTags.Blocks.CORRUPTIBLE_WOOD) || state.is(DfmTags.Blocks.CORRUPTIBLE_LOGS);
    }

    /**
     * Whether the state is a non-persistent corruptible or corrupted leaf.
     */
    static boolean isNaturalLeaf(BlockState state) {
        // Leaves without a PERSISTENT property never count, and persistent leaves are excluded.
        return (state.is(DfmTags.Blocks.CORRUPTIBLE_LEAVES) || state.is(DfmWood.LEAVES.get())) && !state.is(DfmTags.Blocks.CORRUPTION_BLACKLIST) && state.hasProperty(
                LeavesBlock.PERSISTENT) && !state.getValue(LeavesBlock.PERSISTENT);
    }
}
