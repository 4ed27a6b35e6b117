package prisaro.machine;

/**
 * Counts how often a core is registered per logical tick.
 */
public final class LogicalTickCounter {
    /**
     * Long.MIN_VALUE means the first register call always starts a new tick.
     */
    private long lastGameTime = Long.MIN_VALUE;
    private int callsThisTick;

    /** Returns true exactly when this is a new logical tick of this core. */
    public boolean register(long gameTime) {
        // Any different gameTime, earlier or later, starts a new tick and resets the count to 1.
        if (gameTime != lastGameTime) {
            lastGameTime = gameTime;
            callsThisTick = 1;
            return true;
        }
        callsThisTick++;
        return false;
    }

    /** How often register was called during the current logical tick. */
    public int callsThisTick() {
        return callsThisTick;
    }
}
