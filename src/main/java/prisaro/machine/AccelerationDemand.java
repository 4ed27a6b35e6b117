package prisaro.machine;

/**
 * Counts extra logical runs per game tick. {@link #recordExtra} is called once
 * per extra run; {@link #extraPerTick} reports the larger of the current
 * tick's count and the previous tick's count.
 */
public final class AccelerationDemand {
    /**
     * Starting at Long.MIN_VALUE means the first roll never counts as consecutive, so it clears
     * previous to 0.
     */
    private long gameTime = Long.MIN_VALUE;
    private int current, previous;

    public void recordExtra(long gameTime) {
        roll(gameTime);
        current++;
    }

    public int extraPerTick(long gameTime) {
        roll(gameTime);
        // Taking the max keeps demand from reading as 0 early in a tick, before this tick's extra
        // runs are recorded.
        return Math.max(current, previous);
    }

    private void roll(long time) {
        if (time != gameTime) {
            // any gap older than one tick has no trustworthy previous-tick sample
            previous = (time == gameTime + 1) ? current : 0;
            current = 0;
            gameTime = time;
        }
    }
}
