package prisaro.machine;

/**
 * Counts consecutive seconds in which the recorded operations reach a
 * threshold.
 */
public final class ThroughputStreak {
    private static final int TICKS_PER_SECOND = 20;

    private final double threshold;
    private final int requiredSeconds;
    /**
     * The sentinel makes the first record always open a new second with the streak at zero.
     */
    private long currentSecond = Long.MIN_VALUE;
    private double sum;
    private int streak;

    public ThroughputStreak(double threshold, int requiredSeconds) {
        this.threshold = threshold;
        this.requiredSeconds = requiredSeconds;
    }

    /**
     * Adds the operations of the supplied game tick and reports whether the
     * streak is complete.
     */
    public boolean record(long gameTime, double operations) {
        long second = Math.floorDiv(gameTime, TICKS_PER_SECOND);
        if (second != currentSecond) {
            // A later second can only count after its predecessor existed and
            // reached the threshold.
            boolean previousCounted = second == currentSecond + 1L && sum >= threshold;
            streak = previousCounted ? streak + 1 : 0;
            currentSecond = second;
            sum = 0.0;
        }
        sum += operations;
        // Only finished seconds count, so with requiredSeconds 3 this first returns true during
        // the fourth qualifying second.
        return streak >= requiredSeconds;
    }

    public int streak() {
        return streak;
    }
}
