package prisaro.smelter;

/**
 * Stored experience kept in milli-points and drained as liquid experience in whole millibuckets.
 */
public final class StoredExperience {
    /** XP point expressed in milli-points. */
    public static final long MILLI_PER_XP = 1000;

    /** One millibucket of liquid experience in milli-points (20 mB per XP point). */
    public static final long MILLI_PER_MB = 50;

    private long milli;

    public long milli() {
        return milli;
    }

    public void setMilli(long milli) {
        // Negative values are stored as 0.
        this.milli = Math.max(0, milli);
    }

    public void add(double xp) {
        // Non-positive, NaN and infinite amounts are ignored. The rest is rounded to the nearest
        // milli-point, so 0.0004 XP adds nothing.
        if (xp > 0 && Double.isFinite(xp)) {
            milli += Math.round(xp * MILLI_PER_XP);
        }
    }

    public double xp() {
        return (double) milli / MILLI_PER_XP;
    }

    /** Whole millibuckets currently available. */
    public long availableMillibuckets() {
        // Remainders below 50 milli-points stay stored but unavailable. Example: 1049 milli-points
        // give 20 mB.
        return milli / MILLI_PER_MB;
    }

    /** Drains up to the given number of whole millibuckets and returns the amount drained. */
    public long drain(long millibuckets, boolean simulate) {
        // Negative requests drain nothing.
        long drainedMb = Math.max(0, Math.min(millibuckets, availableMillibuckets()));
        if (!simulate) {
            milli -= drainedMb * MILLI_PER_MB;
        }
        return drainedMb;
    }

    public static int payout(long milli, double random) {
        long base = milli / MILLI_PER_XP;
        double fraction = (double) (milli % MILLI_PER_XP) / MILLI_PER_XP;
        // The fraction is paid out as one extra point with that probability when random is uniform
        // in [0,1). Example: 2300 milli-points with random 0.2 give 3 points, and with 0.5 give 2.
        long points = base + (random < fraction ? 1 : 0);
        return (int) Math.min(Integer.MAX_VALUE, points);
    }
}
