/*
 * Stores experience as a non-negative long count of thousandths of a point. Fifty thousandths make
 * one millibucket, so one point equals 20 mB, and payout turns a thousandths count back into whole
 * points.
 */
package prisaro.furnace;

public final class StoredExperience {
    public static final long MILLI_PER_XP = 1000L;
    public static final long MILLI_PER_MB = 50L;

    private long milli;

    public long milli() {
        return milli;
    }

    public void setMilli(long milli) {
        this.milli = Math.max(0L, milli);
    }

    public void add(double xp) {
        if (xp <= 0.0D || !Double.isFinite(xp)) {
            return;
        }
        // Rounded to thousandths: 0.35 points adds 350. Non-positive, NaN and infinite values are
        // ignored.
        milli += Math.round(xp * MILLI_PER_XP);
    }

    public double xp() {
        return milli / (double) MILLI_PER_XP;
    }

    public long availableMillibuckets() {
        return milli / MILLI_PER_MB;
    }

    /**
     * Drains in whole millibuckets. Anything below 50 thousandths stays stored, and negative
     * requests drain 0.
     */
    public long drain(long mb, boolean simulate) {
        long drained = Math.max(0L, Math.min(mb, availableMillibuckets()));
        if (!simulate) {
            milli -= drained * MILLI_PER_MB;
        }
        return drained;
    }

    /**
     * The fraction becomes a chance of one extra point: 2350 gives 2 points, plus 1 when random is
     * below 0.35.
     */
    public static int payout(long milli, double random) {
        long whole = milli / MILLI_PER_XP;
        double fraction = milli % MILLI_PER_XP / (double) MILLI_PER_XP;
        long total = whole + (random < fraction ? 1L : 0L);
        return (int) Math.min(Integer.MAX_VALUE, total);
    }
}
