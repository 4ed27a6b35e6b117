/*
 * Splits an amount across slots so that the slot with the lowest running total gets the next unit,
 * within each slot's free room. Pair-aware mode first makes odd counts even, then places units two
 * at a time, then places any remainder singly. The result is the per-slot additions, and counts
 * and free are only read.
 */
package prisaro.smelter;

public final class AutoSplit {
    private AutoSplit() {
    }

    /** Minimum-count placement, paired units first when the lane rule allows pairs. */
    public static long[] distribute(long[] counts, long[] free, long amount, boolean pairAware) {
        int n = counts.length;
        long[] add = new long[n];
        long left = amount;

        // Each slot with an odd count and some free room gets one unit first. For example, counts
        // {3,4} with amount 5 give add {1,0} and leave 4.
        if (pairAware) {
            for (int i = 0; i < n && left > 0; i++) {
                if (counts[i] % 2 == 1 && free[i] > 0) {
                    add[i] += 1;
                    left -= 1;
                }
            }
        }

        long unit = pairAware ? 2 : 1;
        // Each pass gives one unit to the slot with the lowest count plus additions that still has
        // room. Ties go to the lower index. Continuing the example, {4,4} sends a pair to slot 0
        // and then a pair to slot 1, for add {3,2}.
        while (left >= unit) {
            int best = -1;
            for (int i = 0; i < n; i++) {
                if (free[i] - add[i] >= unit
                        && (best < 0 || counts[i] + add[i] < counts[best] + add[best])) {
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            add[best] += unit;
            left -= unit;
        }

        if (left <= 0) {
            return add;
        }
        // Reached only when units are left over: an odd single, or pairs that no slot had room
        // for. These go out one at a time by the same lowest-total rule and stop once no slot has
        // room.
        while (left-- > 0) {
            int best = -1;
            for (int i = 0; i < n; i++) {
                if (free[i] - add[i] >= 1
                        && (best < 0 || counts[i] + add[i] < counts[best] + add[best])) {
                    best = i;
                }
            }
            if (best < 0) {
                break;
            }
            add[best] += 1;
        }
        return add;
    }
}
