/*
 * Splits an amount of new items across lanes, each time giving to the lane with the smallest
 * running total that still has room; ties go to the lowest index. In pair-aware mode, odd lanes
 * first get one item each, the rest goes out in pairs, and a final single-item pass places the
 * leftovers. Whatever fits nowhere is left out of the result.
 */
package prisaro.furnace;

public final class AutoSplit {
    private AutoSplit() {
    }

    /**
     * counts and free need an entry per lane, and no lane gets more than its free space. Example,
     * pair-aware: counts {3,4}, free {10,10}, amount 5 gives lane 0 one item (4,4), then a pair
     * (6,4), then lane 1 a pair (6,6), returning {3,2}.
     */
    public static long[] distribute(long[] counts, long[] free, long amount, boolean pairAware) {
        int lanes = counts.length;
        long[] add = new long[lanes];
        long remaining = amount;

        // Even out odd lanes first so later additions can go in whole pairs.
        if (pairAware) {
            for (int lane = 0; lane < lanes && remaining > 0L; lane++) {
                if (counts[lane] % 2L == 1L && free[lane] > 0L) {
                    add[lane]++;
                    remaining--;
                }
            }
        }

        long whole = pairAware ? 2L : 1L;
        while (remaining >= whole) {
            int best = -1;
            for (int lane = 0; lane < lanes; lane++) {
                if (free[lane] - add[lane] < whole) {
                    continue;
                }
                // Strict less-than keeps the first of several equally low lanes.
                if (best < 0 || counts[lane] + add[lane] < counts[best] + add[best]) {
                    best = lane;
                }
            }
            if (best < 0) {
                break;
            }
            add[best] += whole;
            remaining -= whole;
        }

        // Catches what pairs could not place, such as an odd remainder or a lane with only one
        // free slot.
        if (remaining > 0L) {
            while (remaining > 0L) {
                int best = -1;
                for (int lane = 0; lane < lanes; lane++) {
                    if (free[lane] - add[lane] < 1L) {
                        continue;
                    }
                    if (best < 0 || counts[lane] + add[lane] < counts[best] + add[best]) {
                        best = lane;
                    }
                }
                if (best < 0) {
                    break;
                }
                add[best]++;
                remaining--;
            }
        }
        return add;
    }
}
