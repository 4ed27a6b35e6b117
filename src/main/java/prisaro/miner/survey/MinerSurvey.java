package prisaro.miner.survey;

import prisaro.miner.corruption.CorruptionService;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;

import java.util.BitSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * One miner's survey of the columns around its core. Columns are inspected in
 * {@link ColumnOrder} order and every drainable one found is queued as a candidate.
 */
public final class MinerSurvey {
    /** Columns that must have been seen before the survey counts as ready. */
    public static final int BOOTSTRAP_COLUMNS = 256;

    /**
     * Probe cap per inspected column: with budget 256, at most 2048 indices are touched even when
     * most are unloaded or already inspected.
     */
    private static final int SKIP_FACTOR = 8;

    private final BlockPos center;
    private final ColumnOrder order;
    private final BitSet seen;
    private final BitSet inspectedThisPass;
    private final LongArrayFIFOQueue candidates;
    /**
     * Index into ColumnOrder; wraps to 0 at the end of each pass.
     */
    private int pointer;
    private int seenCount;
    private boolean candidateFoundThisPass;

    public MinerSurvey(BlockPos center) {
        this.center = center;
        this.order = ColumnOrder.get();
        this.seen = new BitSet();
        this.inspectedThisPass = new BitSet();
        this.candidates = new LongArrayFIFOQueue();
    }

    public BlockPos center() {
        return center;
    }

    /**
     * Inspect up to {@code budget} loaded columns in canonical order, probing at most
     * {@code SKIP_FACTOR * budget} indices per call. Columns already inspected in this
     * pass are skipped; the pass marks are only reset after a pass that found no
     * candidate while the queue is empty.
     *
     * @return the number of columns inspected by this call.
     */
    public int step(ServerLevel level, int budget) {
        int inspected = 0;
        int steps = 0;
        int maxSteps = budget * SKIP_FACTOR;
        while (inspected < budget && steps < maxSteps) {
            if (pointer >= order.size()) {
                pointer = 0;
                // Start a fresh pass only when the last one found nothing and no
                // candidates are still queued.
                if (!candidateFoundThisPass && candidates.isEmpty()) {
                    inspectedThisPass.clear();
                }
                // Cleared even when the marks were kept, so each pass judges only its own finds.
                candidateFoundThisPass = false;
            }
            int index = pointer++;
            steps++;
            // Skipped indices count toward the probe cap but not toward the budget.
            if (inspectedThisPass.get(index)) {
                continue;
            }
            int x = center.getX() + order.dx(index);
            int z = center.getZ() + order.dz(index);
            // Skip columns in unloaded chunks.
            if (!level.hasChunk(x >> 4, z >> 4)) {
                continue;
            }
            // Marked only after the chunk check, so columns in unloaded chunks are retried on
            // later passes.
            inspectedThisPass.set(index);
            // Never cleared: seenCount counts distinct columns and cannot exceed order.size().
            if (!seen.get(index)) {
                seen.set(index);
                seenCount++;
            }
            inspected++;
            if (CorruptionService.drainable(level, x, z)) {
                // z is masked so a negative z does not sign-extend over x. Marks are cleared only
                // when the queue is empty, so a column is never queued twice.
                candidates.enqueue(((long) x << 32) | (z & 0xFFFF_FFFFL));
                candidateFoundThisPass = true;
            }
        }
        return inspected;
    }

    /** Enough columns seen and at least one candidate queued. */
    public boolean ready() {
        // The min keeps the threshold reachable for an order smaller than 256 columns.
        return seenCount >= Math.min(BOOTSTRAP_COLUMNS, order.size()) && !candidates.isEmpty();
    }

    /** Whether any drainable column is queued. */
    public boolean hasCandidates() {
        return !candidates.isEmpty();
    }

    public int knownDrainable() {
        return candidates.size();
    }

    /**
     * Next queued drainable column, packed as {@code x << 32 | (z & 0xffffffff)},
     * or {@link Long#MIN_VALUE} when none remain.
     */
    public long pollCandidate() {
        // Callers must test for the Long.MIN_VALUE sentinel before unpacking.
        return candidates.isEmpty() ? Long.MIN_VALUE : candidates.dequeueLong();
    }

    /** Fraction of the surveyed columns seen so far. */
    public double coverage() {
        // order.size() is never zero, because the core column itself (distance 0) is always
        // included.
        return (double) seenCount / order.size();
    }

    public int seenColumns() {
        return seenCount;
    }
}
