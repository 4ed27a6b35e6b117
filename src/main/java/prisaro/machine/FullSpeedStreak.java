package prisaro.machine;

/**
 * Tracks consecutive ticks at full speed. Any sub-full-speed tick, or a
 * skipped tick, resets the streak.
 */
public final class FullSpeedStreak {
    public static final int REQUIRED_TICKS = 200;

    private final int requiredTicks;
    private long lastTick = Long.MIN_VALUE;
    private int ticks;

    public FullSpeedStreak(int requiredTicks) {
        this.requiredTicks = requiredTicks;
    }

    /**
     * Records one machine tick. Returns true exactly once per streak, on the
     * tick the required number of consecutive full-speed ticks completes.
     */
    public boolean record(long gameTime, boolean fullSpeed) {
        // lastTick starts at Long.MIN_VALUE, so the first recorded tick never continues a streak.
        if (!fullSpeed || gameTime != lastTick + 1) {
            ticks = 0;
        }
        lastTick = gameTime;
        // Once ticks reaches requiredTicks it stops counting. Further full-speed ticks return
        // false until a reset.
        if (!fullSpeed || ticks >= requiredTicks) {
            return false;
        }
        // For example, with 200 required, only the 200th consecutive full-speed tick returns true.
        return ++ticks == requiredTicks;
    }
}
