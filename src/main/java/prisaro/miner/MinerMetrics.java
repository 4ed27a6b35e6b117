/*
 * Collects the attempts made during one real tick with addWork and the limiting factor with
 * noteLimit. closeRealTick then publishes the rates and limit and clears the per-tick values. The
 * getters return the values from the last tick that was closed.
 */
package prisaro.miner;

/**
 * Live machine metrics kept apart from persistent work progress.
 */
final class MinerMetrics {
    private static final double LOAD_EMA_ALPHA = 0.0952380952;

    private double workThisRealTick;
    private double smoothedLoad;

    private double potentialRate;
    private double actualRate;
    private MinerStatus.LimitingFactor limitSinceRealTick = MinerStatus.LimitingFactor.NONE;
    private MinerStatus.LimitingFactor shownLimit = MinerStatus.LimitingFactor.NONE;

    void addWork(double attempts) {
        workThisRealTick += attempts;
    }

    void noteLimit(MinerStatus.LimitingFactor factor) {
        // Within a tick the factor with the lowest ordinal is kept; a factor with a higher ordinal
        // never replaces it.
        if (factor.ordinal() < limitSinceRealTick.ordinal()) {
            limitSinceRealTick = factor;
        }
    }

    void closeRealTick(double nominal, int cycles, boolean formed, boolean working) {
        // Load is the work done divided by nominal, clamped to 0..1; for example 30 attempts
        // against a nominal of 40 give 0.75. A nominal of 0 or less gives 0.
        double load = nominal > 0 ? Math.max(0, Math.min(1, workThisRealTick / nominal)) : 0;
        if (!working) {
            load = 0;
        }
        potentialRate = formed ? nominal * cycles : 0;
        actualRate = workThisRealTick;
        workThisRealTick = 0;
        shownLimit = limitSinceRealTick;
        limitSinceRealTick = MinerStatus.LimitingFactor.NONE;
        // Exponential smoothing: a jump from 0 to a load of 1 moves the shown load to about 0.095
        // after one tick.
        smoothedLoad += LOAD_EMA_ALPHA * (load - smoothedLoad);
    }

    double smoothedLoad() {
        return smoothedLoad;
    }

    double potentialRate() {
        return potentialRate;
    }

    double actualRate() {
        return actualRate;
    }

    MinerStatus.LimitingFactor shownLimit() {
        return shownLimit;
    }
}
