package prisaro.miner.survey;

import java.util.Arrays;

/**
 * The fixed scan order for the survey: every block column within {@link #RADIUS} of
 * the core, sorted by squared distance with the biased column offsets as the tie-break.
 * Both keys are plain integers, so the order is the same on every side and run.
 */
public final class ColumnOrder {
    /** Surveyed radius, in block columns, around the core. */
    public static final int RADIUS = 300;

    /**
     * Volatile, so the double-checked read in get() never sees a half-built order.
     */
    private static volatile ColumnOrder instance;

    private final int[] dx;
    private final int[] dz;

    private ColumnOrder(int radius) {
        // Squared distances are kept in longs throughout, so no int overflow whatever the radius.
        long r2 = (long) radius * radius;
        int side = radius * 2 + 1;
        // Sized for the full square (601 * 601 slots at radius 300) and trimmed to the disc after
        // the loop.
        long[] packed = new long[side * side];
        int n = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                long d2 = (long) x * x + (long) z * z;
                if (d2 > r2) {
                    continue;
                }
                // d2 in the high bits, then biased x and z (11 bits each), so one sort
                // over the packed values gives distance order with a stable tie-break.
                packed[n++] = (d2 << 22) | ((long) (x + radius) << 11) | (z + radius);
            }
        }
        packed = Arrays.copyOf(packed, n);
        Arrays.sort(packed);
        dx = new int[n];
        dz = new int[n];
        for (int i = 0; i < n; i++) {
            // Masks out one 11-bit field and removes the bias: a stored 0 decodes to -radius, 600
            // to +300.
            dx[i] = (int) ((packed[i] >> 11) & 0x7FF) - radius;
            dz[i] = (int) (packed[i] & 0x7FF) - radius;
        }
    }

    /** The process-wide order, built once on first use. */
    public static ColumnOrder get() {
        ColumnOrder local = instance;
        if (local == null) {
            synchronized (ColumnOrder.class) {
                local = instance;
                if (local == null) {
                    instance = local = new ColumnOrder(RADIUS);
                }
            }
        }
        return local;
    }

    public int size() {
        return dx.length;
    }

    public int dx(int index) {
        return dx[index];
    }

    public int dz(int index) {
        return dz[index];
    }
}
